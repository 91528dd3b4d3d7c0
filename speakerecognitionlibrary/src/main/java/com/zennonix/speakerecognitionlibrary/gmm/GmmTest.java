/*
 * Scores test frames against a fitted mixture. The constructors load a model from file or take a
 * trained Gmm, then doTest computes each component's density and the mixture density for every
 * frame. GetLikeliHood turns these into the mean log-density per frame. The model's weight, mean
 * and variance arrays are shared by reference, so they must stay unchanged between construction
 * and scoring.
 */
package com.zennonix.speakerecognitionlibrary.gmm;

public class GmmTest {

	private Gmm gmm;
	private double[][] testdata;

	private int size;
	private int dimension;

	private double[] weights; // piIs
	private double[][] means; // Mis
	private double[][] covariance; // covariances

	private double[][] pixt;
	private double[] pxt;
	private double[][] bixt; // B helyett

	/**
	 * Loads the model with Gmm's file constructor; the dimension comes from the file, and each
	 * test row needs at least that many values.
	 */
	public GmmTest(String modelFileName, double[][] testdata, 
			GmmParameters gmmParameters) {
		gmm = new Gmm(modelFileName, gmmParameters);
		this.testdata = testdata;
		size = gmm.getSize();
		dimension = gmm.getDimension();

		pixt = new double[size][this.testdata.length];

		pxt = new double[this.testdata.length];
		bixt = new double[size][this.testdata.length];

		weights = gmm.getWeights();
		means = gmm.getMeans();
		covariance = gmm.getCovariance();
		doTest();
	}

	public GmmTest(Gmm gmm, double[][] testdata) {
		this.gmm = gmm;
		this.testdata = testdata;
		size = gmm.getSize();
		dimension = gmm.getDimension();

		pixt = new double[size][this.testdata.length];

		pxt = new double[this.testdata.length];
		bixt = new double[size][this.testdata.length];

		weights = gmm.getWeights();
		means = gmm.getMeans();
		covariance = gmm.getCovariance();
		doTest();

	}

	/**
	 * Posteriors are not computed here; pixt stays all zero until CalculatePiXtLambdas is called.
	 */
	private void doTest() {
		CalculateBiXts();
		CalculatePXtLambdas();
	}

	private void CalculateBiXts() {
		for (int i = 0; i < size; i++) {
			for (int t = 0; t < testdata.length; t++) {
				bixt[i][t] = getBIXTvalue(i, t);
			}
		}
	}

	private double getBIXTvalue(int i, int t) {
		double value = 0d;

		// Pi
		double multiple = 1d;
		for (int j = 0; j < dimension; j++) {
			multiple *= covariance[i][j];
		}
		value = 1.0 / (Math.pow(2 * Math.PI, dimension / 2.0) * Math.pow(
				multiple, Gmm.HALF));

		multiple = 0.0;
		// Osszeg
		for (int j = 0; j < dimension; j++) {
			// Same diagonal Gaussian as Gmm.getBIXTvalue, written as (x−μ)·(1/σ²)·(x−μ).
			multiple += ((testdata[t][j] - means[i][j])
					* (1.0 / covariance[i][j]) * (testdata[t][j] - means[i][j]));
		}
		multiple *= -Gmm.HALF;
		value *= Math.pow(Math.E, multiple);
		return value;
	}

	private void CalculatePXtLambdas() {
		for (int t = 0; t < testdata.length; t++) {
			double sum = 0;
			for (int i = 0; i < size; i++) {
				sum += weights[i] * bixt[i][t];
			}
			pxt[t] = sum;
		}
	}

	private double getPIXTvalue(int i, int t) {
		if (pxt[t] == 0d) {
			pxt[t] = gmm.getGmmParameters().getPixt_value();
		}
		return (weights[i] * bixt[i][t]) / (pxt[t]);
	}

	void CalculatePiXtLambdas() {
		for (int i = 0; i < size; i++) {
			for (int t = 0; t < testdata.length; t++) {
				pixt[i][t] = getPIXTvalue(i, t);
			}
		}
	}

	/**
	 * Mean log-density per frame, e.g. densities 0.1 and 0.01 give (−2.303 − 4.605) / 2 ≈ −3.454.
	 * Zero densities get the model's fallback in place first, and an empty test set gives 0/0,
	 * which is NaN.
	 */
	public double GetLikeliHood() {

		double sum = 0.0;
		for (int t = 0; t < testdata.length; t++) {
			if (pxt[t] == 0d) {
				pxt[t] = gmm.getGmmParameters().getPixt_value();
			}
			sum += Math.log(pxt[t]);
		}
		sum /= testdata.length;
		return sum;
	}
}
