package com.zennonix.speakerecognitionlibrary.mfcc.frame;

import com.zennonix.speakerecognitionlibrary.util.LoggerFactory;

/**
 * Class FrameParameters.
 */
public class FrameParameters {

    /**
     * The length of one frame.
     */
    private int frameLength = 0;
    
    /**
     * Overlap between consecutive frames.
     */
    private int frameOverlap = 0;
    
    /**
     * Sample rate of given sound.
     */
    private int sampleRate = 0;
    
    /**
     * The number of Mel banks.
     */
    private int melBankNumber = 0;
    
    /**
     * The number of MFCC features.
     */
    private int featureNumber = 0;
    
    /**
     * Flag for energy coefficient.
     */
    private boolean energyCoeff;
    
    /**
     * Flag for deleting silent frames.
     */
    private boolean deleteSilence;
    
    /**
     * Logger class logs events.
     */
    private LoggerFactory logger;
   
    /**
     * Constructor for non-parameter initialization.
     */
    public FrameParameters() {
        
    }
    
    /**
     * Constructor for configurables of FrameParameters.
     * @param frameLength
     * @param frameOverlap
     * @param sampleRate
     * @param melBankNumber
     * @param featureNumber
     * @param energyCoeff
     */
    public FrameParameters(int frameLength, int frameOverlap, int sampleRate, int melBankNumber, int featureNumber, boolean energyCoeff) {
        // The logger is created only here. After the no-argument constructor it stays null until
        // setLogger is called.
        logger = new LoggerFactory();
        // Frames reads frameLength and frameOverlap as milliseconds. At 16000 Hz, 25 ms becomes
        // 400 samples and 10 ms becomes 160.
        this.frameLength = frameLength;
        this.frameOverlap = frameOverlap;
        this.sampleRate = sampleRate;
        // melBankNumber sets how many triangular filters MelFilterBank builds, and so how many
        // values each frame holds after filtering.
        this.melBankNumber = melBankNumber;
        this.featureNumber = featureNumber;
        // When true, Frames keeps C0 among the features; when false, it computes one extra
        // coefficient and drops C0. deleteSilence is not set here and stays false until
        // setDeleteSilence is called.
        this.energyCoeff = energyCoeff;
    }

    @Override
    public String toString() {    
        String newline = "\n";
        // nrFilters and nrFeatures label melBankNumber and featureNumber.
        return "frameLength: " + getFrameLength() + newline 
                + "frameOverlap: " + getFrameOverlap() + newline
                + "sampleRate: " + getSampleRate() + newline
                + "nrFilters: " + getMelBankNumber() + newline
                + "nrFeatures: " + getFeatureNumber() + newline
                + "use energy: " + energyCoeff + newline
                + "delete silence: " + deleteSilence;
    }

    /**
     * Getter method for frame length.
     * @return frameLength
     */
    public int getFrameLength() {
        return frameLength;
    }

    /**
     * Setter method for frame length.
     * @param frameLength
     */
    public void setFrameLength(int frameLength) {
        // Frames copies these values when it is constructed, so changes made afterwards do not
        // reach an existing Frames.
        this.frameLength = frameLength;
    }

    /**
     * Getter method for frame overlap.
     * @return frameOverlap
     */
    public int getFrameOverlap() {
        return frameOverlap;
    }

    /**
     * Setter method for frame overlap.
     * @param frameOverlap
     */
    public void setFrameOverlap(int frameOverlap) {
        // The overlap in samples must stay below the frame length in samples. Equal values make
        // the frame count divide by zero in Frames.
        this.frameOverlap = frameOverlap;
    }

    /**
     * Getter method for sample rate.
     * @return sampleRate
     */
    public int getSampleRate() {
        return sampleRate;
    }

    /**
     * Setter method for sample rate.
     * @param sampleRate
     */
    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }


    /**
     * Getter method for Mel bank number.
     * @return melBankNumber
     */
    public int getMelBankNumber() {
        return melBankNumber;
    }

    /**
     * Setter method for Mel bank number.
     * @param melBankNumber
     */
    public void setMelBankNumber(int melBankNumber) {
        this.melBankNumber = melBankNumber;
    }

    /**
     * Getter method for feature number.
     * @return featureNumber
     */
    public int getFeatureNumber() {
        return featureNumber;
    }

    /**
     * Setter method for feature number.
     * @param featureNumber
     */
    public void setFeatureNumber(int featureNumber) {
        this.featureNumber = featureNumber;
    }

    /**
     * Getter method for energy flag.
     * @return energyCoeff
     */
    public boolean isEnergyCoeff() {
        return energyCoeff;
    }

    /**
     * Setter method for energy flag.
     * @param energyCoeff
     */
    public void setEnergyCoeff(boolean energyCoeff) {
        this.energyCoeff = energyCoeff;
    }
    
    /**
     * Getter method for logger in which logging events occur. 
     * @return
     */
    public LoggerFactory getLogger() {
        return logger;
    }

    /**
     * Setter method for logger class.
     * @param logger
     */
    public void setLogger(LoggerFactory logger) {
        this.logger = logger;
    }

    /**
     * @return if deleteSilence is on true, else false
     */
    public boolean isDeleteSilence() {
        return deleteSilence;
    }

    /**
     * Set silence deleting.
     *
     * @param deleteSilence
     */
    public void setDeleteSilence(boolean deleteSilence) {
        this.deleteSilence = deleteSilence;
    }
    
}
