package com.zennonix.speakerecognitionlibrary.mfcc.frame;

import com.zennonix.speakerecognitionlibrary.mfcc.EndPointFrames;
import com.zennonix.speakerecognitionlibrary.mfcc.fft.Complex;
import com.zennonix.speakerecognitionlibrary.mfcc.fft.Fft;
import com.zennonix.speakerecognitionlibrary.mfcc.filter.MelFilterBank;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * Class Frames calculates all steps for MFCC extraction. Frames creates Mel
 * Filter Banks, applies hamming window, computes magnitude spectrum,
 * applies Mel Filter Bank, logarithm, Discrete Cosine Transform, deletes
 * silent frames (if desired) and extracts Delta and Delta Delta features
 * from MFCC coefficients (if desired).
 *
 * To use parameter initialization and handling with logging data use
 * {@link FrameParameters}.
 */
public class Frames {

    /**
     * Frame array can be used with double indices according to frame length.
     */
    private double[][] frames;
    
    /**
     * The FrameParameters parameter configuration.
     */
    private FrameParameters frameParameters;
    
    /**
     * Length of the processed signal.
     */
    private int length;
    
    /**
     * Sample rate.
     */
    private int sampleRate;
    
    /**
     * Number of actual frames.
     */
    private int nrFrames;
    
    /**
     * Number of samples in actual frame.
     */
    private int nrSamples;
    
    /**
     * Overlap between frames.
     */
    private int frameOverlap;
    
    /**
     * Number of MFCC Features.
     */
    private int featureNumber;
    
    /**
     * Energy flag for C0 coefficient.
     */
    private boolean energyCoeff;
    
    /**
     * MelFilterBank class use to filter signal.
     */
    private MelFilterBank melfb;
    
    /**
     * Formatter for numeric display. 
     */
    NumberFormat formatter = new DecimalFormat("0.000000000000");
    
    /**
     * Windowing method - apply Hamming windowing.
     */
    private Windowing hammWindow;
    
    /**
     * The input signal.
     */
    private double[] signal;
    
    /**
     * Magnitude of frames.
     */
    private double[] mag;
    
    /**
     * Zero Crossing Rate for every frame.
     */
    private int[] zcr;

    /**
     * Frames constructor creates all frames from signal along with
     * parameter configuration.
     *
     * @param signal The actual signal that will be divided into frames.
     * @param frameParameters Parameter configuration.
     */
    public Frames(double[] signal, FrameParameters frameParameters) {
//        signal : the whole input signal
        this.signal = signal;
//        frameParameters : contains the frame length, sample rate, frame overlap,
//                          number of filters and features and the energy and
//                          silence flags
        this.frameParameters = frameParameters;
//        number of features
        featureNumber = frameParameters.getFeatureNumber();
//        number of samples in the whole signal
        length = signal.length;
//        sample rate
        sampleRate = frameParameters.getSampleRate();
//        calculate number of samples in one frame
        nrSamples = frameParameters.getFrameLength() * frameParameters.getSampleRate() / 1000;
//        calculate frame overlap in samples
        frameOverlap = frameParameters.getFrameOverlap() * frameParameters.getSampleRate() / 1000;
//        frameNumber (how much frame number)
        nrFrames = (length - frameOverlap) / (nrSamples - frameOverlap);
//        energy coefficient
        energyCoeff = frameParameters.isEnergyCoeff();
//        original number of samples in one frame
        int tempNrSamples = nrSamples;
//        round up to the next power of two
        nrSamples = next2Power(nrSamples);
//        frames array for frame length 
        frames = new double[nrFrames][nrSamples];
//        divide original signal into frames due to nrSamples length frames
        for (int i = 0; i < nrFrames; i++) {
//            copy to frames array actual frame
//            				from the original signal
//            				starting location of present frame
            for (int j = 0; j < tempNrSamples; j++) {
                // Frame i starts at i*(tempNrSamples-frameOverlap). With 400 samples and overlap
                // 160 the step is 240, and a 16000-sample signal gives (16000-160)/240 = 66
                // frames. The last index read, 65*240+399 = 15999, stays inside the signal.
                // Samples 400 to 511 of each row are padding up to 512.
                frames[i][j] = signal[(tempNrSamples - frameOverlap) * i + j];
            }
//            set trailing zeros 
            for (int j = tempNrSamples; j < nrSamples; j++) {
                frames[i][j] = 0;
            }
        }
//        apply windowing
        applyHammingWindow();
        
        // Silence is removed after windowing and before the filter bank is built, while frames are
        // still in the time domain.
        if (this.frameParameters.isDeleteSilence()) {
            this.deleteSilentFrames();
        }
        
        // nrSamples/2 is the bin count that applyFourierTransform keeps, for example 256 for
        // 512-sample frames.
        melfb = new MelFilterBank(frameParameters.getMelBankNumber(),nrSamples/2,frameParameters.getSampleRate());
    }
    
    public void deleteSilentFrames() {
        // EndPointFrames receives this object while frames still holds every windowed frame.
        EndPointFrames epd = new EndPointFrames(this, frameParameters);

        // BEG is -1 or END is the frame count when the word runs into the first or last frame.
        // Crossed end points mean that no frame reached ITU: no word was found, and every frame is
        // kept.
        int beg = Math.max(epd.getBEG(), 0);
        int end = Math.min(epd.getEND(), nrFrames - 1);
        if (end < beg) {
            return;
        }

        // This keeps frames beg to end inclusive. mag and zcr keep their old lengths until they
        // are computed again.
        double[][] newFrames = new double[end - beg + 1][nrSamples];
        for (int i = beg; i <= end; i++) {
            for (int j = 0; j < nrSamples; j++) {
                newFrames[i - beg][j] = frames[i][j];
            }
        }

        nrFrames = end - beg + 1;
        frames = newFrames;
    }
    //<editor-fold defaultstate="collapsed" desc="Magnitude">
    
    public void computeMagnitudes() {
        // This is the sum of absolute sample values, padding included, not squared energy.
        mag = new double[nrFrames];
        for(int i=0;i<frames.length;i++){
            mag[i] = 0;
            for(int j=0;j<frames[i].length;j++){
                mag[i] += Math.abs(frames[i][j]);
            } 
        }
    }
    
    public double[] getMag() {
        return mag;
    }
    
//</editor-fold>
    
    //<editor-fold defaultstate="collapsed" desc="Zero Crossings">
    public int[] getZcr() {
        return zcr;
    }

    public void computeZeroCrossing() {
        zcr = new int[frames.length];
        for (int i = 0; i < frames.length; i++) {
            int count = 0;
            for (int j = 0; j < frames[i].length - 1; j++) {
                // Only a strict sign change counts. A product with a zero sample is 0, so zero
                // samples never add a crossing.
                if (frames[i][j] * frames[i][j + 1] < 0) {
                    count++;
                }
            }
            zcr[i] = count;
        }
    }
//</editor-fold>
    
    /**
     * Method to round a number up to the next power of two.
     *
     * @param x Actual length of one frame.
     * @return k The smallest power of two not less than x.
     */
    private static int next2Power(int x)
    {
        // Returns 1 for x of 1 or less; 400 gives 512.
        int k = 1;
        while(k < x) {
            k <<= 1;
        }
        return k;
    }
    
    /**
     * Method for applying hamming window.
     *
     * @see Windowing
     */
    public void applyHammingWindow() {
//        create new object to apply hamming window on it
        hammWindow = new Windowing();
//        set window type
        hammWindow.setWindowType("Hamming");
//        input of hamming window is the actual frame length, without the zero padding
        hammWindow.hamming(frameParameters.getFrameLength() * sampleRate / 1000);
//        apply hamming window method in the actual frame
        for (int i = 0; i < nrFrames; i++) {
            hammWindow.apply(frames[i]);
        }
    }
    
    /**
     * Method to calculate magnitude spectrum of given frames.
     */
    public void applyFourierTransform() {
        Complex[] fftIn = null;
//        loop through frames
        for (int i = 0; i < nrFrames; i++) {
//            allocate space for the actual frame length 
            fftIn = new Complex[nrSamples];
//            all frame length loop
            for (int k = 0; k < nrSamples; k++) {
//                for every sample in one frame
                fftIn[k] = new Complex(frames[i][k], 0);
            }
//            apply Fourier Transform
            Complex[] fftOut = Fft.fft(fftIn);
//            half length loop
            for (int j = 0; j < nrSamples / 2; j++) {
//                magnitudes of the complex DFT coefficients
                frames[i][j] = Math.sqrt(Math.pow(fftOut[j].re(), 2) + Math.pow(fftOut[j].im(), 2));
            }
        }

        // Only bins 0 to nrSamples/2-1 are written and the rest of each row keeps its earlier
        // data. Halving nrSamples keeps later steps from reading that data.
        nrSamples /= 2;
    }
    
    /**
     * MEl filter bank implementation.     
     */
    public void applyMelFilterBank() {
        //number of filters
        int nrfilt = melfb.numberOfFilters();

        // Each row is replaced by a shorter array of nrfilt values, so this must run after
        // applyFourierTransform.
        for (int i = 0; i < nrFrames; ++i) {
            double[] tmp = new double[nrfilt];
            for (int j = 0; j < nrfilt; ++j) {
                tmp[j] = melfb.melFiltering(frames[i], j);
            }
            frames[i] = null;
            frames[i] = tmp;
        }
        nrSamples = nrfilt;
        
    }
    //<editor-fold defaultstate="collapsed" desc="Logarithm">
    
    public void applyLog10() {

        for (int i = 0; i < nrFrames; ++i) {
            for (int j = 0; j < nrSamples; ++j) {
                // Filter outputs are non-negative. A zero output, from a digitally silent frame, is
                // floored at the machine epsilon so that it stays finite in the DCT.
                frames[i][j] = Math.log10(Math.max(frames[i][j], Math.ulp(1.0)));
            }
        }
    }
    //</editor-fold>
    
    public void applyDCT() {
        
        
        for(int i = 0; i < nrFrames; ++i) {
            double[] tmp;
            int j;
            //<editor-fold defaultstate="collapsed" desc="features with C0">
            //including energy C0
            if(energyCoeff) {
                tmp = new double[featureNumber];
                for(j = 0; j < featureNumber; ++j) {
                    tmp[j] = 0;
                    for(int k = 0; k < nrSamples; ++k) {
                        // This is an unscaled DCT-II: coefficient j sums x[k]*cos(pi*j*(k+0.5)/N).
                        // For j = 0 the cosine is 1, so C0 is the plain sum of the log filter
                        // outputs.
                        tmp[j] += frames[i][k] * Math.cos(j*(k+0.5)*Math.PI / nrSamples);
                    }
                }
            }
//</editor-fold>
            else {//<editor-fold defaultstate="collapsed" desc="features without C0">
                //compute one extra coefficient and drop C0
                
                tmp = new double[featureNumber+1];
                for(j = 0; j < featureNumber + 1; ++j) {
                    tmp[j] = 0;
                    for(int k = 0; k < nrSamples; ++k) {
                        tmp[j] += frames[i][k] * Math.cos(j*(k+0.5)*Math.PI / nrSamples);
                    }
                }
                // shift coefficients down by one, discarding C0
                for (j = 0; j < featureNumber; j++) {
                    // After the shift the last slot still holds the top coefficient. nrSamples
                    // becomes featureNumber, so that slot is never read.
                    tmp[j] = tmp[j + 1];
                }
            }
//</editor-fold>
            frames[i] = null;
            frames[i] = tmp;
        }
        
        nrSamples = featureNumber;
    }
    
    //<editor-fold defaultstate="collapsed" desc="Delta Deltadelta">
    public void applyDelta(int Delta, int K) {
        // The row layout is [static | first delta | second delta ...], with each block nrSamples
        // wide. For example, 13 coefficients with Delta 2 give 39 columns.
        double[][] tmp = new double[nrFrames][nrSamples * (Delta + 1)];
        
        // copy cepstra
        for(int i = 0; i < nrFrames; ++i) {
            for(int j = 0; j < nrSamples; ++j) {
                tmp[i][j] = frames[i][j];
            }
        }
        // calculate deltas by smoothing K previous and next frames
        // Delta == 1 - calculates first derivatives
        // Delta != 1 - calculates first and higher derivatives
        
        for(int l = 1; l <= Delta; ++l) {
            for(int i = 0; i < nrFrames; ++i) {
                for(int j = 0; j < nrSamples; ++j) {
                    double A = 0.0;
                    double B = 0.0;
                    for(int k = -K; k <= K; ++k) {
                        if(i + k >= 0 && i + k < nrFrames) {
                            // Delta l is a regression over block l-1 of frames i-K to i+K. Frames
                            // outside the range add nothing to A, yet B still counts every k, so
                            // for K = 2 B is always 10.
                            A += k * tmp[i+k][nrSamples*(l-1)+j];
                        }
                        B += k*k;
                    }
                    if(K >= 0) {
                        tmp[i][nrSamples*l+j] = A/B;
                    }
                    else {
                        // With a negative K the loops add nothing, and the static coefficients are
                        // copied into the delta block.
                        tmp[i][nrSamples*l+j] = frames[i][j];
                    }
                }
            }
        }
        
        frames = null;
        frames = tmp;
        
        // number of features grows by a factor of Delta + 1
        nrSamples = nrSamples * (Delta + 1);
    }
//</editor-fold>
    
    public int getSampleRate() {
        return sampleRate;
    }
    
    public void setSampleRate(int newSampleRate) {
        sampleRate = newSampleRate;
    }
    
    public int getNumberOfFrames() {
        return nrFrames;
    }
    
    public void setNumberOfFrames(int newNumberOfFrames) {
        nrFrames = newNumberOfFrames;
    }
    
    public int getFrameLength() {
        // Returns the current row width, which each processing step changes. It goes from the
        // padded length, to half of it, to the filter count, to the feature count, then to the
        // delta width.
        return nrSamples;
    }
    
    public void setFrameLength(int newFrameLength) {
        nrSamples = newFrameLength;
    }
    
    public int getFrameOverlap() {
        return frameOverlap;
    }
    
    public void setFrameOverlap(int newFrameOverlap) {
        frameOverlap = newFrameOverlap;
    }
    
    public int getNumberOfFeatures() {
        return featureNumber;
    }
    
    public void setNumberOfFeatures(int newNumberOfFeatures) {
        featureNumber = newNumberOfFeatures;
    }

    public double[][] getFrames() {
        return frames;
    }
    
    //Writes the frames to the given file
    public void print(String filename) {
        // An empty file name writes nothing.
        if (!filename.equals("")) {
            try {
                // PrintStream reports write errors through checkError rather than throwing, so the
                // catch only covers opening the file.
                PrintStream fw = new PrintStream(new BufferedOutputStream(new FileOutputStream(filename)));
                fw.format("Frame Size: %d%n", nrSamples);
                fw.format("Frame Overlap: %d%n", frameOverlap);
                fw.format("Number Of Frames: %d%n", nrFrames);

                for (int i = 0; i < nrFrames; i++) {
                    for (int j = 0; j < nrSamples; j++) {
                        fw.format("%f ", frames[i][j]);
                    }
                    
                    fw.format("%n");
                }
                fw.close();
                
            } catch (IOException io) {
                System.out.println("Nincs meg a fajl");
            }
        }
    }
    
    @Override
    public String toString() {
        
        String newline = "\n";
        return "SampleRate: " + sampleRate + newline 
                + "NrFrames: " + nrFrames + newline
                + "FrameLength: " + nrSamples + newline
                + "FrameOverlap: " + frameOverlap + newline
                + "NumerOfFeatures: " + featureNumber;
    }
}
