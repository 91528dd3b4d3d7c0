/*
 * Finds the first and last active frames of an existing Frames object by comparing per-frame
 * magnitudes against two thresholds taken from the frames themselves. The constructor does all the
 * work. It has the Frames compute magnitudes and zero crossings, derives ITL, ITU (five times ITL)
 * and IZCT, then scans in from each end. Results are read back through the getters and are not
 * recomputed after construction.
 */
package com.zennonix.speakerecognitionlibrary.mfcc;

import com.zennonix.speakerecognitionlibrary.mfcc.frame.FrameParameters;
import com.zennonix.speakerecognitionlibrary.mfcc.frame.Frames;
import com.zennonix.speakerecognitionlibrary.util.Statistics;

public class EndPointFrames {

    private double[] mag;
    private int[] zcr;
    private double ITU, ITL, IZCT;
    private int BEG, END;

    public EndPointFrames(Frames frame,FrameParameters frameParameters){
        frame.computeMagnitudes();
        frame.computeZeroCrossing();
        this.mag=frame.getMag();
        this.zcr=frame.getZcr();
        // The noise level is the mean over the range 0 to 5 of mag, and the peak is taken over all
        // frames.
        double IMN_mag = Statistics.mean(this.mag, 0, 5);
        double IMX_mag = Statistics.max(this.mag, 0, this.mag.length);
        // With a noise mean of 1 and a peak of 101, I1 = 0.03*100+1 = 4 and I2 = 4, so ITL = 4 and
        // ITU = 20.
        double I1 = 0.03 * (IMX_mag - IMN_mag) + IMN_mag;
        double I2 = 4 * IMN_mag;
        this.ITL = Math.min(I1, I2);
        this.ITU = 5 * this.ITL;
        double IMN_zcr = Statistics.mean(this.zcr, 0, 5);
        double IST_zcr = Statistics.std(this.zcr, 0, 5);
        // For frameLength 256 at 8000 Hz: 25*256/10 = 640, /10000 = 0.064, *8000 = 512. IZCT is
        // only exposed through getIZCT; neither scan uses it.
        double IF = (((25 * frameParameters.getFrameLength()) / 10.0) / 10000.0) * frameParameters.getSampleRate();
        this.IZCT = Math.min(IF, IMN_zcr + 2 * IST_zcr);
        // The forward scan stops at the last index, as the backward scan stops at index 1, so i
        // ends at mag.length-1 when no frame reaches ITU.
        int i=0;
        while (i < this.mag.length-1 ) {
            if( this.mag[i]>=this.ITU )break;
            i++;
        }

        // Steps back from the first frame at or above ITU to the nearest frame at or below ITL; if
        // no frame qualifies, j ends at -1, so BEG can be -1.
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
        // Steps forward from the last frame at or above ITU to the first frame at or below ITL; if
        // none qualifies, END equals mag.length.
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


}
