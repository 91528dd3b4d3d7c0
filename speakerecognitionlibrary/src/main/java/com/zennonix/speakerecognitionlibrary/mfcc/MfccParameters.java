/*
 * Holds the MFCC extraction settings and moves them between memory and a text format of
 * label/value pairs. The settings are smoothing, frame length and overlap, Mel bank and feature
 * counts, Delta, K, and the energyCoeff and deleteSilence flags. Values come from features.conf in
 * the working directory, from any InputStream in the same format, or straight from constructor
 * arguments. saveConfigFile writes the current values back to features.conf. The readers discard
 * each label token and keep the value after it, so only the order of entries matters. Fields a
 * reader does not touch keep their defaults.
 */
package com.zennonix.speakerecognitionlibrary.mfcc;

import com.zennonix.speakerecognitionlibrary.util.LoggerFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MfccParameters {
    private double smoothing = 0.0;
    private int frameLength = 0;
    private int frameOverlap = 0;
    private int melBankNumber = 0;
    private int featureNumber = 0;
    private int Delta = 0;
    private int K = 0;
    private boolean energyCoeff;
    private boolean deleteSilence;
    /**
     * Set only by the no-argument constructor; the other two constructors leave it null.
     */
    private LoggerFactory logger;

    /**
     * constructor by default
     * read parameters from config file; a missing file throws UncheckedIOException
     */
    public MfccParameters() {
        // Created before reading, because the missing-file branch logs through it.
        logger = new LoggerFactory();
        readConfigFile();
    }

    /**
     * Reads all nine entries, including deleteSilence.
     */
    public MfccParameters(InputStream is) {
        readConfigFile(is);
    }

    /**
     * deleteSilence is not a parameter, so it stays false.
     */
    public MfccParameters(int frameLength, int frameOverlap, int featureNumber, int melBankNumber, double smoothing, int Delta, int K,boolean energyCoeff) {
        this.frameLength = frameLength;
        this.frameOverlap = frameOverlap;
        this.featureNumber = featureNumber;
        this.melBankNumber = melBankNumber;
        this.smoothing=smoothing;
        this.Delta = Delta;
        this.K = K;
        this.energyCoeff=energyCoeff;
    }

    /**
     * Reads only the first eight entries; a deleteSilence line written by saveConfigFile is left
     * unread, so deleteSilence stays false.
     */
    private void readConfigFile() {
        File confFile=new File("features.conf");

        // read configuration parameters
        try (Scanner inConfig = new Scanner(confFile)) {
            // A missing or non-numeric value throws NoSuchElementException or
            // InputMismatchException out of the constructor.

            inConfig.next();
            // Parsed as a float with the Scanner's default locale and widened to double, so 0.97
            // is stored as about 0.9700000286.
            this.smoothing=inConfig.nextFloat();

            inConfig.next();
            this.frameLength=inConfig.nextInt();

            inConfig.next();
            this.frameOverlap=inConfig.nextInt();

            inConfig.next();
            this.melBankNumber=inConfig.nextInt();

            inConfig.next();
            this.featureNumber = inConfig.nextInt();

            inConfig.next();
            this.Delta = inConfig.nextInt();

            inConfig.next();
            this.K = inConfig.nextInt();

            inConfig.next();
            // Only the value 1 enables energyCoeff; 0, 2 or -1 all leave it off.
            int temp=inConfig.nextInt();
            this.setEnergyCoeff(temp==1);

        } catch (FileNotFoundException fe) {
            logger.debug("features.conf file is missing!");
            // Wrapped in an unchecked exception so the no-argument constructor needs no throws
            // clause.
            throw new UncheckedIOException(fe);
        }


    }

    /**
     * Entries must come in the same order saveConfigFile writes them, since labels are skipped
     * unread.
     */
    private void readConfigFile(InputStream is) {

        // read configuration parameters
        Scanner inConfig = new Scanner(is);

        inConfig.next();
        // Parsed as a float and widened to double, the same as in the file reader.
        this.smoothing=inConfig.nextFloat();

        inConfig.next();
        this.frameLength=inConfig.nextInt();

        inConfig.next();
        this.frameOverlap=inConfig.nextInt();

        inConfig.next();
        this.melBankNumber=inConfig.nextInt();

        inConfig.next();
        this.featureNumber=inConfig.nextInt();

        inConfig.next();
        this.Delta = inConfig.nextInt();

        inConfig.next();
        this.K = inConfig.nextInt();

        inConfig.next();
        int temp=inConfig.nextInt();
        this.setEnergyCoeff(temp==1);

        // Ninth entry; a stream that stops after eight entries throws NoSuchElementException here.
        inConfig.next();
        temp=inConfig.nextInt();

        this.setDeleteSilence(temp==1);


    }

    /**
     * Overwrites features.conf in the working directory with one line per setting, nine lines in
     * all.
     */
    public void saveConfigFile() {
        File file =new File("features.conf");
        PrintStream ps = null;

        try {
            ps = new PrintStream(file);
        } catch (FileNotFoundException ex) {
            Logger.getLogger(MfccParameters.class.getName()).log(Level.SEVERE, null, ex);
            // On failure the error is logged and nothing is written; the caller gets no exception.
            return;
        }

        // Each line is a label, a tab and the value, for example "frameLength\t256". The labels
        // are only for reading; both readers skip them.
        ps.println("smoothing" + "\t" + this.smoothing);
        ps.println("frameLength" + "\t" + this.frameLength);
        ps.println("frameOverlap" + "\t" + this.frameOverlap);
        ps.println("melBankNumber" + "\t" + this.melBankNumber);
        ps.println("featureNumber" + "\t" + this.featureNumber);
        ps.println("delta" + "\t" + this.Delta);
        ps.println("K" + "\t" + this.K);
        // Booleans are written as 1 or 0 to match the temp==1 checks in the readers.
        ps.println("energyCoeff" + "\t" + (this.energyCoeff?1:0));
        ps.println("deleteSilence" + "\t" + (this.deleteSilence?1:0));

        ps.close();
    }

    public boolean isDeleteSilence() {
        return deleteSilence;
    }

    public void setDeleteSilence(boolean deleteSilence) {
        this.deleteSilence = deleteSilence;
    }

    public int getFrameLength() {
        return frameLength;
    }

    public void setFrameLength(int frameLength) {
        this.frameLength = frameLength;
    }

    public int getFrameOverlap() {
        return frameOverlap;
    }

    public void setFrameOverlap(int FrameOverlap) {
        this.frameOverlap = FrameOverlap;
    }

    public int getFeatureNumber() {
        return featureNumber;
    }

    public void setFeatureNumber(int FeatureNumber) {
        this.featureNumber = FeatureNumber;
    }

    public int getMelBankNumber() {
        return melBankNumber;
    }

    public void setMelBankNumber(int MelBankNumber) {
        this.melBankNumber = MelBankNumber;
    }

    public double getSmoothing() { return smoothing; }

    public void setSmoothing(double Smoothing) { this.smoothing = Smoothing; }

    public int getDelta() {
        return Delta;
    }

    public void setDelta(int Delta) {
        this.Delta = Delta;
    }

    public int getK() {
        return K;
    }

    public void setK(int K) {
        this.K = K;
    }

    public boolean isEnergyCoeff() {
        return energyCoeff;
    }

    public void setEnergyCoeff(boolean energyCoeff) {
        this.energyCoeff = energyCoeff;
    }


    @Override
    public String toString(){
        // Lists all nine values, one per line, with no trailing newline.
        return "frameLength: " + this.frameLength + "\n" + "frameOverlap: " + this.frameOverlap
                + "\n" + "nrFeature: " + this.featureNumber + "\n" + "melBankNumber: "
                + this.melBankNumber + "\n" + "Smooting: " + this.smoothing + "\n" + "Delta: "
                + this.Delta + "\n" + "K: " + this.K + "\n" + "energyCoeff: " + this.energyCoeff
                + "\n" + "deleteSilence: " + this.deleteSilence;

    }
}
