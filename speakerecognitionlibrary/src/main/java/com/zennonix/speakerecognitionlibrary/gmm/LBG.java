/*
 * Builds a centroid codebook by binary splitting. Training starts from one centroid at the
 * per-column means of the vectors. Each round doubles the centroids by scaling every one slightly
 * up and down. It then alternates nearest-centroid partitioning and mean updates until the
 * relative error change falls to threshold or maxIteration passes run, and rounds repeat until
 * clusterNumber centroids exist. The file constructor loads a saved codebook instead, and
 * distanceFromModel scores test vectors against either one.
 */
package com.zennonix.speakerecognitionlibrary.gmm;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LBG {

    /**
     * Index of the nearest active centroid for each feature vector; it starts all zero, which
     * means centroid 0.
     */
    private int[] partition;
    private double[][] mfcc;
    private int numberOfFeatureVectors;
    private int dimensionOfFeatureVectors;
    private int clusterNumber;//ketto hatvanyanak kell lennie
    private double clusterError;
    private GmmParameters gmmParameters;
    private double[][] centroids;
    /**
     * Per-cluster coordinate sums, collected before they are divided into means.
     */
    private double[][] tempCentroids;
    private int[] histogram;

    /**
     * Count of centroids currently in use; rows past it hold no trained values yet.
     */
    private int currentNumberOfCentroids = 1;

    /**
     * Relative offset for a split: a coordinate of 2.0 becomes 2.002 and 1.998.
     */
    private double delta = 0.001;
    /**
     * Tolerance on the relative error change that ends a refinement loop.
     */
    private double threshold = 0.00001;
    private int maxIteration = 100;
    
    /**
     * Doubles power from 1 and checks for an exact hit. For 8 it passes through 2, 4, 8 and
     * returns true. For 6 it passes 8 and returns false. Values of 1 or less never enter the loop,
     * so they return false.
     */
    private boolean isPowerOfTwo(int number) {
        int power = 1;
        while (number > power) {
            power <<= 1;//szorzas 2-vel binarisan
            if (number == power) {
                return true;
            }
        }
        return false;
    }

    public LBG(double[][] mfcc, GmmParameters gmmParameters) throws NotAPowerOfTwoException {
        this.mfcc = mfcc;
        this.numberOfFeatureVectors = this.mfcc.length;
        this.gmmParameters = gmmParameters;
        this.clusterNumber = gmmParameters.getClusterNumber();
        //konstruktorban megakadjon-e
        if (!isPowerOfTwo(clusterNumber)) {
               // Thrown before any arrays are allocated, so no training happens.
               throw new NotAPowerOfTwoException();
        }

        this.histogram = new int[clusterNumber];
        this.dimensionOfFeatureVectors = this.gmmParameters.getDimension();
        // Copied from the parameters and exposed by getClusterError; training stops on threshold
        // and maxIteration instead.
        this.clusterError = gmmParameters.getDblErrorClusters();
        this.partition = new int[numberOfFeatureVectors];
        initCentroids();
        iterate();
    }

    public LBG(String filename) {
        Scanner scanner = null;
        try {
            scanner = new Scanner(new File(filename));
        } catch (FileNotFoundException ex) {
            Logger.getLogger(KMeans.class.getName()).log(Level.SEVERE, null, ex);
            throw new UncheckedIOException(ex);
        }
        try {
            clusterNumber = scanner.nextInt();
            dimensionOfFeatureVectors = scanner.nextInt();
            centroids = new double[clusterNumber][dimensionOfFeatureVectors];
            for (int i = 0; i < clusterNumber; i++) {
                for (int j = 0; j < dimensionOfFeatureVectors; j++) {
                    centroids[i][j] = scanner.nextDouble();
                }
            }
            // Marks every loaded row as active, so printToFile, printCentroids and toString output
            // all of them.
            currentNumberOfCentroids = clusterNumber;
        } catch (Exception e) {
            throw new IllegalArgumentException("Malformed model file " + filename, e);
        } finally {
            scanner.close();
        }
    }

    private void initCentroids() {
        // Both matrices are sized for the final count so splits can write rows beyond the active
        // ones. Only row 0 is filled here.
        centroids = new double[getClusterNumber()][getDimensionOfFeatureVectors()];
        tempCentroids = new double[getClusterNumber()][getDimensionOfFeatureVectors()];
        //atlag
        for (int j = 0; j < getDimensionOfFeatureVectors(); j++) {
            centroids[0][j] = average(j);
        }
    }

    /**
     * Running mean over column j. For 2, 4, 6 it gives (2*1 + 4)/2 = 3, then (3*2 + 6)/3 = 4. A
     * single vector gives its own value.
     */
    private double average(int j) {
        double avgCurr = 0;
        double avgPrev = this.mfcc[0][j];
        for (int i = 1; i < this.numberOfFeatureVectors; i++) {
            avgCurr = (avgPrev * i + this.mfcc[i][j]) / (i + 1);
            avgPrev = avgCurr;
        }
        return avgPrev;
    }

    public void printCentroids() {
        System.out.format("%d%n%d%n", this.clusterNumber, this.dimensionOfFeatureVectors);
        for (int i = 0; i < currentNumberOfCentroids; i++) {
            for (int j = 0; j < centroids[0].length; j++) {
                System.out.format("%f ", centroids[i][j]);
            }
            System.out.format("%n");
        }
    }

    public void printToFile(String filename) {
        PrintStream ps = null;
        try {
            ps = new PrintStream(new BufferedOutputStream(new FileOutputStream(filename)));

        } catch (FileNotFoundException ex) {
            Logger.getLogger(LBG.class.getName()).log(Level.SEVERE, null, ex);
            throw new UncheckedIOException(ex);
        }
        // Same layout the file constructor reads, with the first currentNumberOfCentroids rows: all
        // of them after training or loading.
        ps.format("%d%n%d%n", this.clusterNumber, this.dimensionOfFeatureVectors);
        for (int i = 0; i < currentNumberOfCentroids; i++) {
            for (int j = 0; j < centroids[0].length; j++) {
                ps.format("%f ", centroids[i][j]);
            }
            ps.format("%n");
        }
        ps.close();
    }

    private void iterate() {
        double prevError;
        double currError = 0;
        // Doubling from 1 lands exactly on clusterNumber because the constructor accepts only
        // powers of two: 1, 2, 4 and so on up to 8.
        while (this.currentNumberOfCentroids < this.clusterNumber) {
            splitCentroids();
            // Measured with the previous round's partition, whose indices stay valid because split
            // keeps rows 0..n-1. This gives the first pass a baseline error.
            currError = evaluateClustering();
            for (int k = 0; k < this.maxIteration; k++) {
                prevError = currError;
                makePartition();
                updateCentroids();
                currError = evaluateClustering();
                // Relative change: errors of 100 then 99.9995 give about 5e-6, which is at or
                // below 1e-5, so refinement stops.
                double d = prevError / currError - 1;
                if (Math.abs(d) <= this.threshold) {
                    break;
                }
            }
        }
    }

    private double evaluateClustering() {
        double sum = 0;
        for (int i = 0; i < this.numberOfFeatureVectors; i++) {
            // distance is already squared, so this is the total squared error.
            sum += distance(i, this.partition[i]);
        }
        return sum;
    }

    private void updateCentroids() {
        for (int i = 0; i < currentNumberOfCentroids; i++) {
            histogram[i] = 0;
            for (int j = 0; j < dimensionOfFeatureVectors; j++) {
                tempCentroids[i][j] = 0;
            }
        }
        for (int j = 0; j < numberOfFeatureVectors; j++) {
            // Every partition entry is below currentNumberOfCentroids after makePartition, so only
            // active rows gather sums.
            histogram[partition[j]]++;
            for (int k = 0; k < dimensionOfFeatureVectors; k++) {
                tempCentroids[partition[j]][k] += mfcc[j][k];
            }
        }
        for (int i = 0; i < currentNumberOfCentroids; i++) {
            // An active centroid with no members keeps its previous position instead of being
            // reset.
            if (histogram[i] > 0) {
                for (int k = 0; k < dimensionOfFeatureVectors; k++) {
                    centroids[i][k] = tempCentroids[i][k] / histogram[i];
                }
            }
        }
    }

    private void makePartition() {
        int minIndex;
        double distance;
        double dist;
        for (int i = 0; i < this.numberOfFeatureVectors; i++) {
            distance = Double.MAX_VALUE;
            minIndex = -1;
            // Only active centroids compete. Ties go to the lower index because the comparison is
            // strict.
            for (int j = 0; j < currentNumberOfCentroids; j++) {
                dist = distance(i, j);
                if (dist < distance) {
                    distance = dist;
                    minIndex = j;
                }
            }
            this.partition[i] = minIndex;
        }
    }

    /**
     * Squared Euclidean distance between vector i and centroid j, with no square root, which is
     * enough for comparing distances.
     */
    private double distance(int i, int j) {
        double d = 0.0;
        for (int k = 0; k < this.dimensionOfFeatureVectors; k++) {
            double temp = (this.mfcc[i][k] - centroids[j][k]);
            d += temp * temp;
        }
        return d;
    }

    private void splitCentroids() {

        // Copies the row first, because the original row is overwritten before its lower copy is
        // written.
        double[] temp = new double[this.dimensionOfFeatureVectors];
        for (int i = 0; i < this.currentNumberOfCentroids; i++) {
            for (int j = 0; j < this.dimensionOfFeatureVectors; j++) {
                temp[j] = this.centroids[i][j];
            }
            for (int j = 0; j < this.dimensionOfFeatureVectors; j++) {
                this.centroids[i][j] = temp[j] * (1 + this.delta);
                // The lower copy goes to row i + n, so after the loop rows 0..2n-1 hold the n
                // centroids scaled up followed by the n scaled down.
                this.centroids[i + this.currentNumberOfCentroids][j] = temp[j] * (1 - this.delta);
            }
        }
        this.currentNumberOfCentroids *= 2;
    }

    /**
     * Adds each test vector's smallest squared distance and returns sqrt(total)/count. It compares
     * all clusterNumber rows, which matches the active count after training or loading.
     */
    public double distanceFromModel(double[][] testdata) {
        double d = 0;
        for (int i = 0; i < testdata.length; i++) {
            double min = Integer.MAX_VALUE;
            for (int j = 0; j < clusterNumber; j++) {
                double sum = 0;
                for (int k = 0; k < dimensionOfFeatureVectors; k++) {
                    sum += (testdata[i][k] - centroids[j][k]) * (testdata[i][k] - centroids[j][k]);
                }
                if (sum < min) {
                    min = sum;
                }
            }
            d += min;
        }
        return Math.sqrt(d) / testdata.length;
    }

    public int getDimensionOfFeatureVectors() {
        return dimensionOfFeatureVectors;
    }

    public int getClusterNumber() {
        return clusterNumber;
    }

    public double getClusterError() {
        return clusterError;
    }

    public GmmParameters getGmmParameters() {
        return gmmParameters;
    }

    public double[][] getCentroids() {
        return centroids;
    }

    private void printTemp(double[] temp) {
        System.out.print("TEMP: ");
        for (int i = 0; i < temp.length; i++) {
            System.out.print(temp[i] + " ");
        }
        System.out.println();
    }

    private void printHistogram() {
        System.out.print("PARTITION: ");
        for (int i = 0; i < currentNumberOfCentroids; i++) {
            System.out.print(histogram[i] + " ");
        }
        System.out.println();
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append(this.clusterNumber + " " + this.dimensionOfFeatureVectors + " ");
        for (int i = 0; i < this.currentNumberOfCentroids; i++) {
            for (int j = 0; j < centroids[0].length; j++) {
                str.append(centroids[i][j] + " ");
            }
        }
        return str.toString();
    }

}
