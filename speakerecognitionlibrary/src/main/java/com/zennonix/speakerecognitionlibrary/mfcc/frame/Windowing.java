package com.zennonix.speakerecognitionlibrary.mfcc.frame;

/**
 * Window function applied to every frame before the Fourier transform.
 */
public class Windowing {

    private String windowType;
    private double[] window;

    public Windowing() {
    }

    public void setWindowType(String windowType) {
        this.windowType = windowType;
    }

    /**
     * Builds the n-point Hamming window 0.54 - 0.46 cos(2 pi i / (n - 1)).
     */
    public void hamming(int n) {
        window = new double[n];
        for (int i = 0; i < n; i++) {
            window[i] = n == 1 ? 1.0 : 0.54 - 0.46 * Math.cos(2 * Math.PI * i / (n - 1));
        }
    }

    /**
     * Multiplies the frame by the window in place.
     */
    public void apply(double[] frame) {
        for (int i = 0; i < frame.length && i < window.length; i++) {
            frame[i] *= window[i];
        }
    }
}
