package com.zennonix.speakerecognitionlibrary.mfcc;

import com.zennonix.speakerecognitionlibrary.mfcc.frame.FrameParameters;
import com.zennonix.speakerecognitionlibrary.mfcc.frame.Frames;
import com.zennonix.speakerecognitionlibrary.util.LoggerFactory;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Computes MFCC feature vectors for an audio signal.
 * The signal is pre-processed (DC offset removal and pre-emphasis), split into frames,
 * then a Fourier transform, a Mel filter bank, log10 and a DCT are applied to each frame.
 * Delta coefficients are added when Delta is greater than zero.
 */

public class Mfcc {
    private LoggerFactory logger;
    private int frameLength = 0;//frame size
    private int frameOverlap = 0;//frame shift
    private int featureNumber = 0;//number of the MFCC coefficients
    private int melBankNumber = 0;//number of the Mel Filters
    private double smoothing = 0.0; // smoothing factor

    private int Delta = 0;
    private int K = 0;
    private boolean energyCoeff;

    private double[] signal;//audio signal
    private int nSamples;//number of samples
    NumberFormat formatter = new DecimalFormat("0.000000000000");
    private Frames  frames;//mfcc array of the audio sound;

    /**
     * Reads the whole file from sample 0. The signal is doubled, pre-processed, framed, and its
     * features are computed before the constructor returns.
     */
    public Mfcc(String strSndFileName, MfccParameters MfccP){
        logger = new LoggerFactory();
        // read waveform
        File flFile = new File(strSndFileName);
        URLAudio newAudio = new URLAudio(flFile);
        this.frameLength=MfccP.getFrameLength();
        this.frameOverlap=MfccP.getFrameOverlap();
        this.melBankNumber=MfccP.getMelBankNumber();
        this.featureNumber=MfccP.getFeatureNumber();
        this.smoothing=MfccP.getSmoothing();
        this.Delta=MfccP.getDelta();
        this.K=MfccP.getK();
        this.energyCoeff=MfccP.isEnergyCoeff();
        System.out.println("MFCC - nSamples -long: "+newAudio.getSampleLength());
        // The long sample length is cast to int, so lengths above Integer.MAX_VALUE do not survive
        // the cast.
        nSamples=(int)newAudio.getSampleLength();
        long beginFrom=0;
        signal = newAudio.readAudioStream(beginFrom, nSamples );
        // Only this constructor doubles the samples. The array constructor passes them on
        // unscaled, so the two paths feed different amplitudes into log10.
        for(int i=0;i<signal.length;i++){
            signal[i]=signal[i] * 2;
        }
        signalPreProcessing();
        FrameParameters FP = new FrameParameters (frameLength, frameOverlap, (int) newAudio.getSampleRate(), melBankNumber, featureNumber,   energyCoeff );
        FP.setDeleteSilence(MfccP.isDeleteSilence());
        frames = new Frames(signal, FP);
        calculateFeatures();

    }

    /**
     * The given array is modified in place by signalPreProcessing and kept as this.signal. This
     * constructor leaves logger null.
     */
    public Mfcc(double[] signal,int samplingRate, MfccParameters MfccP ){
        this.frameLength=MfccP.getFrameLength();
        this.frameOverlap=MfccP.getFrameOverlap();
        this.melBankNumber=MfccP.getMelBankNumber();
        this.featureNumber=MfccP.getFeatureNumber();
        this.smoothing=MfccP.getSmoothing();
        this.Delta=MfccP.getDelta();
        this.K=MfccP.getK();
        this.energyCoeff=MfccP.isEnergyCoeff();
        this.signal=signal;
        // nSamples bounds the loops in avg and signalPreProcessing, so it must match the array
        // length.
        this.nSamples = this.signal.length;
        signalPreProcessing();
        FrameParameters FP = new FrameParameters (frameLength, frameOverlap, samplingRate, melBankNumber, featureNumber,   energyCoeff );
        FP.setDeleteSilence(MfccP.isDeleteSilence());
        frames = new Frames(this.signal, FP);
        calculateFeatures();
    }

    /**
     * Removes the DC offset by subtracting the signal average, then applies
     * pre-emphasis: signal[i] -= smoothing * signal[i-1].
     */
    private void signalPreProcessing() {
        double average = avg();

        for (int i = 0; i < nSamples; i++) {
            this.signal[i] -= average;
        }

        // Backward order keeps signal[i-1] unfiltered while it is used. With smoothing 0 this loop
        // leaves the signal unchanged.
        for (int i = nSamples-1; i > 0; i--) {
            this.signal[i] -= smoothing * this.signal[i-1];
        }
    }

    /**
     * @return the average of the audio signal
     */
    private double avg() {
        double sum = 0;

        for (int i = 0; i < nSamples; i++) {
            sum += this.signal[i];
        }
        // With nSamples 0 this is 0.0/0, which is NaN, but then neither loop in
        // signalPreProcessing touches the signal.
        return (sum/nSamples);
    }

    /**
     * Computes the mfcc features of the frames: Fourier transform, Mel filter bank,
     * log10 and DCT, followed by the delta coefficients when Delta is greater than zero.
     */
    private void calculateFeatures() {
        // The order is required because each step works on the previous step's output: log10
        // applies to filter bank energies, and DCT applies to their logs.
        this.frames.applyFourierTransform();
        this.frames.applyMelFilterBank();
        this.frames.applyLog10();
        this.frames.applyDCT();
        if(this.Delta>0)
            this.frames.applyDelta(getDelta(), getK());
    }


    public double[] getSignal(){ return this.signal; }
    public double[][] getFrames(){ return this.frames.getFrames(); }
    /**
     * Returns the frame count, the same as getNumberOfFetureVector, not the featureNumber field.
     */
    public int getFeatureNumber(){ return this.frames.getNumberOfFrames(); }
    public int getNumberOfFetureVector(){ return this.frames.getNumberOfFrames(); }
    public int getFeatureLength() { return this.frames.getFrameLength(); }
    public int getFeatureVectorDimension() { return this.frames.getFrameLength(); }
    public Frames getFrame(){return this.frames;}


    public void printArray(String strFileName) {
            this.frames.print(strFileName);

    }

    public int getDelta() {
        return Delta;
    }

    /**
     * Features are already computed in the constructor. Changing Delta or K afterwards only
     * affects the getters and toString.
     */
    public void setDelta(int Delta) {
        this.Delta = Delta;
    }

    public int getK() {
        return K;
    }

    public void setK(int K) {
        this.K = K;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();

        result.append("======= Mfcc param =======\n");
        result.append("Framelength: " + this.frameLength + "\n");
        result.append("FrameOverlap: " + this.frameOverlap + "\n");
        result.append("FeatureNumber: " + this.featureNumber + "\n");
        result.append("MelBankNumber: " + this.melBankNumber + "\n");
        result.append("Smoothing: " + this.smoothing + "\n");
        result.append("Delta: " + this.getDelta() + "\n");
        result.append("K: " + this.getK() + "\n");
        result.append("\n");

        result.append("======= Frames =======\n");
        result.append(this.frames.toString());

        return result.toString();
    }

}
