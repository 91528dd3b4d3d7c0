/*
 * Holds a mutable audio sample size and sampling rate, defaulting to 16 and 8000 when built with
 * no arguments.
 */
package com.zennonix.speakerecognitionlibrary.mfcc;

public class AudioParameters {

    private int sampleSize;
    private int samplingRate;
    private static final int SAMPLESIZE = 16;
    private static final int SAMPLINGRATE = 8000;

    /**
     * Both values are stored as given, with no range check, so zero or negative values pass
     * through unchanged.
     */
    public AudioParameters(int sampleSize, int samplingRate){
        this.sampleSize = sampleSize;
        this.samplingRate = samplingRate;
    }

    public AudioParameters(){
        this.sampleSize = SAMPLESIZE;
        this.samplingRate = SAMPLINGRATE;
    }

    public int getSampleSize() {
        return sampleSize;
    }

    public void setSampleSize(int sampleSize) {
        this.sampleSize = sampleSize;
    }

    public int getSamplingRate() {
        return samplingRate;
    }

    public void setSamplingRate(int samplingRate) {
        this.samplingRate = samplingRate;
    }
}
