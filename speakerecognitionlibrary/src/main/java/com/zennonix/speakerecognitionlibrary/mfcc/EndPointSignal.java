/*
 * Runs a threshold-based endpoint search on a raw signal. It removes the mean and applies
 * pre-emphasis to the array in place, frames it, derives ITL, ITU and IZCT from the frame
 * magnitudes and zero crossings, then scans in from both ends for BEG and END. Construction
 * changes both the caller's signal array and the caller's FrameParameters. All results are fixed
 * by the constructor and read back through the getters.
 */
package com.zennonix.speakerecognitionlibrary.mfcc;

import com.zennonix.speakerecognitionlibrary.mfcc.frame.FrameParameters;
import com.zennonix.speakerecognitionlibrary.mfcc.frame.Frames;
import com.zennonix.speakerecognitionlibrary.util.Statistics;

public class EndPointSignal {
    private double[] signal;
    private FrameParameters frameParameters;
    private double[] mag;
    private int[] zcr;
    /**
     * Fixed pre-emphasis factor; no constructor or setter changes it.
     */
    private double smoothing = 0.97;
    private double ITU, ITL, IZCT;
    private int BEG, END;

    public EndPointSignal(double[] signal,FrameParameters frameParameters ){
        this.signal=signal;
        this.frameParameters=frameParameters;
        // Runs before framing, so the magnitudes and zero crossings measure the filtered signal
        // rather than the raw input.
        signalPreProcessing();
        // The frames are measured whole; deleteSilence is set afterwards, for the caller's next
        // Frames.
        Frames frame = new Frames(this.signal, this.frameParameters);
        frameParameters.setDeleteSilence(true);
        frame.computeMagnitudes();
        frame.computeZeroCrossing();
        this.mag=frame.getMag();
        this.zcr=frame.getZcr();
        // The noise level is the mean over the range 0 to 5 of mag, and the peak is taken over all
        // frames.
        double IMN_mag = Statistics.mean(this.mag, 0, 5);
        double IMX_mag = Statistics.max(this.mag, 0, this.mag.length);
        double I1 = 0.03 * (IMX_mag - IMN_mag) + IMN_mag;
        double I2 = 4 * IMN_mag;
        this.ITL = Math.min(I1, I2);
        // With a noise mean of 2 and a peak of 52, I1 = 0.03*50+2 = 3.5 and I2 = 8, so ITL = 3.5
        // and ITU = 17.5.
        this.ITU = 5 * this.ITL;
        double IMN_zcr = Statistics.mean(this.zcr, 0, 5);
        double IST_zcr = Statistics.std(this.zcr, 0, 5);
        // For frameLength 256 at 8000 Hz this gives 512. IZCT is only exposed through getIZCT; the
        // scans use magnitudes alone.
        double IF = (((25 * frameParameters.getFrameLength()) / 10.0) / 10000.0) * frameParameters.getSampleRate();
        this.IZCT = Math.min(IF, IMN_zcr + 2 * IST_zcr);
        // The forward scan stops at the last index, as the backward scan stops at index 1, so i
        // ends at mag.length-1 when no frame reaches ITU.
        int i=0;
        while (i < this.mag.length-1 ) {
            if( this.mag[i]>=this.ITU )break;
            i++;
        }

        // If no frame at or before i is at or below ITL, j ends at -1, and BEG becomes -1.
        int j=i;
        while (j>=0 ) {
            if( this.mag[j]<=this.ITL )break;
            j--;
        }

        this.BEG = j;
        i = this.mag.length-1;
        while (i > 0 ) {
            if( this.mag[i]>=this.ITU )break;
            i--;
        }
        // If no frame from i onward is at or below ITL, j reaches mag.length, and END becomes
        // mag.length.
        j=i;
        while (j < this.mag.length ) {
            if( this.mag[j]<=this.ITL )break;
            j++;
        }

        this.END = j;
    }

    public int getBEG() {
        return BEG;
    }

    public int getEND() {
        return END;
    }

    public double getIZCT() {
        return IZCT;
    }

    public double getITL() {
        return ITL;
    }

    public double getITU() {
        return ITU;
    }

    public double[] getMag() {
        return mag;
    }

    public int[] getZcr() {
        return zcr;
    }

    /**
     * Public and not guarded, so a second call filters the already changed array again.
     */
    public void signalPreProcessing() {
        double average = Statistics.mean(this.signal, 0,this.signal.length);

        for (int i = 0; i < this.signal.length; i++) {
            this.signal[i] -= average;
        }

        // Runs from the end so that each step subtracts the still-unfiltered previous sample:
        // [2,4,6] becomes [-2,0,2] after the mean, then [-2,1.94,2].
        for (int i = this.signal.length-1; i > 0; i--) {
            this.signal[i] -= smoothing* this.signal[i-1];
        }
    }
}
