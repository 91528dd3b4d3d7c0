package com.zennonix.speakerecognitionlibrary.mfcc.fft;

/**
 * Radix-2 Cooley-Tukey discrete Fourier transform. The input length must be a power of two, which
 * Frames guarantees by padding every frame.
 */
public class Fft {

    public static Complex[] fft(Complex[] x) {
        int n = x.length;
        if (n == 1) {
            return new Complex[]{x[0]};
        }
        if (n % 2 != 0) {
            throw new IllegalArgumentException("Length is not a power of two: " + n);
        }

        Complex[] half = new Complex[n / 2];
        for (int k = 0; k < n / 2; k++) {
            half[k] = x[2 * k];
        }
        Complex[] even = fft(half);
        for (int k = 0; k < n / 2; k++) {
            half[k] = x[2 * k + 1];
        }
        Complex[] odd = fft(half);

        // X[k] = E[k] + w^k O[k] and X[k + n/2] = E[k] - w^k O[k], with w = exp(-2 pi i / n).
        Complex[] y = new Complex[n];
        for (int k = 0; k < n / 2; k++) {
            double angle = -2 * Math.PI * k / n;
            Complex wk = new Complex(Math.cos(angle), Math.sin(angle)).times(odd[k]);
            y[k] = even[k].plus(wk);
            y[k + n / 2] = even[k].minus(wk);
        }
        return y;
    }
}
