/*
 * Immutable complex value for the Fourier transform: plus, minus and times each build a new object
 * and leave both operands unchanged, so one instance can sit in several arrays at once.
 */
package com.zennonix.speakerecognitionlibrary.mfcc.fft;

/**
 * Immutable complex number used by the Fourier transform of the frames.
 */
public class Complex {

    private final double re;
    private final double im;

    public Complex(double re, double im) {
        this.re = re;
        this.im = im;
    }

    public double re() {
        return re;
    }

    public double im() {
        return im;
    }

    public Complex plus(Complex b) {
        return new Complex(re + b.re, im + b.im);
    }

    public Complex minus(Complex b) {
        return new Complex(re - b.re, im - b.im);
    }

    /**
     * Example: (1 + 2i)(3 + 4i) gives re 1*3 - 2*4 = -5 and im 1*4 + 2*3 = 10.
     */
    public Complex times(Complex b) {
        return new Complex(re * b.re - im * b.im, re * b.im + im * b.re);
    }
}
