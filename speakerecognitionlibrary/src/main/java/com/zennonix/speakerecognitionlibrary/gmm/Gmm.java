/*
 * Fits a Gaussian mixture with diagonal variances to training frames by expectation-maximisation,
 * or loads an already fitted one from a text file. The two training constructors set equal weights
 * and unit variances, take starting means from KMeans or from the caller, and run doIterate before
 * they return. Each pass shares three arrays: bixt (component densities), pxt (mixture density per
 * frame) and pixt (posteriors). Posteriors are built from bixt and pxt, then weights, means and
 * variances are re-estimated from them, then bixt and pxt are refreshed. printToFile writes the
 * same layout that the file constructor reads back.
 */
package com.zennonix.speakerecognitionlibrary.gmm;

import com.zennonix.speakerecognitionlibrary.util.LoggerFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Gmm {

	/**
	 * Starts at 1/size; after each pass each weight is the mean posterior of its component over
	 * all frames.
	 */
	private double[] weights; // piIs
	private double[][] means; // Mis
	/**
	 * Diagonal variances: covariance[i][j] is component i's variance along dimension j, not a full
	 * matrix.
	 */
	private double[][] covariance; // covariances
	private int size; // gaussians
	private int dimension;

	public static final double HALF = .5;

	/**
	 * Rows are frames indexed by t and columns are features indexed by j; each row needs at least
	 * dimension values.
	 */
	private double[][] traindata; // train data
	private int traindatasize;

	/**
	 * Posterior of component i for frame t, indexed [size][frames]; written by
	 * calculatePiXtLambdas and read by all three update steps.
	 */
	private double[][] pixt;
	/**
	 * Mixture density of each frame, the sum over i of weights[i] * bixt[i][t].
	 */
	private double[] pxt;
	/**
	 * Density of frame t under component i alone, from getBIXTvalue.
	 */
	private double[][] bixt;

	/**
	 * Training stops once the log-likelihood changes by no more than this between passes.
	 */
	private double hooderror;
	private GmmParameters gmmParameters;
	private LoggerFactory logger;

	/**
	 * Trains at once, so the model is fitted by the time the constructor returns; the row length
	 * of traindata must cover the dimension in the parameters.
	 */
	public Gmm(double[][] traindata, GmmParameters gmmParameters) {
		logger = new LoggerFactory();
		this.gmmParameters = gmmParameters;
		this.traindata = traindata;
		traindatasize = traindata.length;
		size = gmmParameters.getClusterNumber();
		dimension = gmmParameters.getDimension();
		logger.info("size, dimension: " + size + ", " + dimension);
		hooderror = gmmParameters.getDblErrorHood();
		Logger.getLogger("INFO").log(Level.INFO, "hood error: " + hooderror);
		weights = new double[size];
		covariance = new double[size][dimension];
		pixt = new double[size][traindatasize];
		pxt = new double[traindatasize];
		bixt = new double[size][traindatasize];
		init();
		Logger.getLogger("INFO").log(Level.INFO, "Init vege");
		doIterate();
		Logger.getLogger("INFO").log(Level.INFO, "Iterate vege");
	}

	/**
	 * Like the first constructor but starts from the given centroids; means keeps a reference to
	 * that array, so training overwrites the caller's centroids in place.
	 */
	public Gmm(double[][] traindata, double[][] centroids, GmmParameters gmmParameters) {
		logger = new LoggerFactory();
		this.gmmParameters = gmmParameters;
		this.traindata = traindata;
		traindatasize = traindata.length;
		size = gmmParameters.getClusterNumber();
		dimension = gmmParameters.getDimension();
		Logger.getLogger("INFO").log(Level.INFO, "size, dimension: " + size + ", " + dimension);
		hooderror = gmmParameters.getDblErrorHood();
		weights = new double[size];
		covariance = new double[size][dimension];
		pixt = new double[size][traindatasize];
		pxt = new double[traindatasize];
		bixt = new double[size][traindatasize];
		init(centroids);
		doIterate();
	}
	/**
	 * Loads parameters only; traindata and the work arrays stay unset. The file must hold size and
	 * dimension, then size weights, size*dimension means and size*dimension variances, all as
	 * whitespace-separated numbers; Scanner throws if a token is missing or not a number.
	 */
	public Gmm(String inModelFile, GmmParameters gmmParameters) {
		Logger.getLogger("INFO").log(Level.INFO, inModelFile);
		this.gmmParameters = gmmParameters;
		try (Scanner in = new Scanner(new File(inModelFile))) {
			size = in.nextInt();
			dimension = in.nextInt();

			weights = new double[size];
			covariance = new double[size][dimension];
			means = new double[size][dimension];

			for (int i = 0; i < size; i++) {
				weights[i] = in.nextDouble();
			}

			for (int i = 0; i < size; i++) {
				for (int j = 0; j < dimension; j++) {
					means[i][j] = in.nextDouble();
				}
			}

			for (int i = 0; i < size; i++) {
				for (int j = 0; j < dimension; j++) {
					covariance[i][j] = in.nextDouble();
				}
			}
		} catch (FileNotFoundException fe) {
			fe.printStackTrace();
			throw new UncheckedIOException(fe);
		}
	}

	private void init() {

		// zb. 0.5
		for (int i = 0; i < getSize(); i++) {
			// Equal starting weights that sum to 1, e.g. 4 components get 0.25 each.
			weights[i] = 1 / (double) getSize();

			for (int j = 0; j < getDimension(); j++) {
				covariance[i][j] = 1.0;
			}
		}

		// Kmeans
		KMeans kmeans = new KMeans(getGmmParameters(), traindata);
		Logger.getLogger("INFO").log(Level.INFO, "KMeans parameterek");
		// KMeans runs on the same training data, and its centroids become the starting means.
		means = kmeans.getCentroids();
		Logger.getLogger("INFO").log(Level.INFO, "Kmeans get centroids");
	}

	private void init(double[][] centroids) {

		// zb. 0.5
		for (int i = 0; i < getSize(); i++) {
			weights[i] = 1 / (double) getSize();

			for (int j = 0; j < getDimension(); j++) {
				covariance[i][j] = 1.0;
			}
		}
		means = centroids;
	}

	private void doIterate() {

		// Bixt pre-calculations
		calculateBiXts();
		Logger.getLogger("INFO").log(Level.INFO, "Calculate Bixt");

		// prepare Px-lambda
		calculatePXtLambdas();
		Logger.getLogger("INFO").log(Level.INFO, "Calculate pxt lambdas");
		// likelihood
		double now = 0;
		// Because old starts far from now, the first test passes unless hooderror is huge. After
		// that, each new log-likelihood is compared with the one before, and the loop stops at the
		// threshold or after 100 passes.
		double old = Integer.MAX_VALUE;
		int counter = 0;
		while (Math.abs(now - old) > hooderror && counter < 100) {
			old = now;
			// Log-likelihood of the parameters as they stand before this pass updates them.
			now = getLikeliHood();
			// Order below matters. Posteriors come from the current bixt and weights. Means are
			// updated before variances, so they are spread around the new means. bixt and pxt
			// are refreshed last, so the next likelihood sees the new parameters.
			counter++;
			// calculate PiXt
			calculatePiXtLambdas();
			// calculate weights
			updateWeights();
			// calculate means
			updateMeans();
			// calculate covariances
			updateCovariances();
			// update bixts
			calculateBiXts();
			// update pxt
			calculatePXtLambdas();
		}
	}

	private void calculateBiXts() {
		for (int i = 0; i < getSize(); i++) {
			for (int t = 0; t < traindatasize; t++) {
				bixt[i][t] = getBIXTvalue(i, t);
			}
		}
	}

	private double getBIXTvalue(int i, int t) {

		double value = 0d;
		double multiple = 1d;

		// Pi
		for (int j = 0; j < getDimension(); j++) {
			multiple *= covariance[i][j];
		}
		// Normalising factor of a diagonal Gaussian, 1 / ((2π)^(d/2) * sqrt(product of
		// variances)); for d=1 and variance 1 it is 1/sqrt(2π) ≈ 0.3989.
		value = 1.0 / (Math.pow(2 * Math.PI, getDimension() / 2.0) * Math.pow(multiple, HALF));

		// Osszeg
		multiple = 0.0;
		for (int j = 0; j < getDimension(); j++) {
			double temp = traindata[t][j] - means[i][j];
			// Squared distance scaled by each variance, e.g. x−μ=2 with variance 4 adds 1.
			multiple += temp * temp / covariance[i][j];
		}
		multiple *= -HALF;
		// Multiplies by exp(−half the scaled distance); a frame two standard deviations off in one
		// dimension (scaled distance 4) is scaled by exp(−2) ≈ 0.135.
		value *= Math.pow(Math.E, multiple);
		return value;
	}

	private void calculatePXtLambdas() {
		for (int t = 0; t < traindatasize; t++) {
			double sum = 0;
			for (int i = 0; i < getSize(); i++) {

				// Must be rerun whenever weights or bixt change; doIterate does this at the end of
				// each pass.
				sum += getWeights()[i] * bixt[i][t];
			}
			pxt[t] = sum;
		}
	}

	private double getPIXTvalue(int i, int t) {
		// A zero mixture density would make every posterior of this frame 0/0. The configured
		// fallback is written into pxt itself, so getLikeliHood later sees the fallback too.
		if (pxt[t] == 0d) {
			pxt[t] = getGmmParameters().getPixt_value();
		}
		// Bayes rule: the share of frame t's density that component i contributes. Across i these
		// sum to 1 whenever pxt[t] was not replaced.
		return (getWeights()[i] * bixt[i][t]) / (pxt[t]);
	}

	private void calculatePiXtLambdas() {
		for (int i = 0; i < getSize(); i++) {
			for (int t = 0; t < traindatasize; t++) {
				pixt[i][t] = getPIXTvalue(i, t);
			}
		}
	}

	private void updateWeights() {
		for (int i = 0; i < getSize(); i++) {
			double sum = 0d;
			for (int t = 0; t < traindatasize; t++) {
				sum += pixt[i][t];
			}
			// New weight is the average posterior, e.g. posteriors 0.5, 0.5, 1 and 0 over four
			// frames give 0.5; with no frames this is 0/0, which is NaN.
			weights[i] = sum / traindatasize;

		}
	}

	private void checkWeights() {
		System.out.println("Weights: ");

		for (int i = 0; i < getSize(); i++) {
			Logger.getLogger("INFO").log(Level.INFO, getWeights()[i] + " ");
		}
		Logger.getLogger("INFO").log(Level.INFO, "\n");
	}

	private void updateMeans() {
		for (int i = 0; i < getSize(); i++) {
			for (int j = 0; j < getDimension(); j++) {
				// Sum T-napig minden erteken belul (pixt*traindata) / SUM(pixt)
				means[i][j] = getMeanValue(i, j);
			}
		}
	}

	/**
	 * Posterior-weighted average of feature j, e.g. values 1 and 3 with posteriors 1 and 0.5 give
	 * (1 + 1.5) / 1.5 ≈ 1.667.
	 */
	private double getMeanValue(int i, int j) {
		double sum = 0d;
		double sum2 = 0d;
		for (int t = 0; t < traindatasize; t++) {
			sum += traindata[t][j] * pixt[i][t];

			sum2 += pixt[i][t];
		}
		// A zero total posterior means the component claimed no frame; the configured divisor
		// replaces it so the division is not 0/0.
		if (sum2 == 0.0) {
			sum2 = getGmmParameters().getMean_value();
		}
		return sum / sum2;
	}

	private void checkMeans() {
		System.out.println("Means: ");
		for (int i = 0; i < getSize(); i++) {

			for (int j = 0; j < getDimension(); j++) {
				System.out.print(getMeans()[i][j] + " ");
			}
			System.out.println();
		}
	}

	private void updateCovariances() {
		for (int i = 0; i < getSize(); i++) {
			for (int j = 0; j < getDimension(); j++) {
				covariance[i][j] = getCovarianceValue(i, j);
			}
		}
	}

	/**
	 * Posterior-weighted average squared distance to the new mean along dimension j, e.g. values 1
	 * and 3 around mean 2, each with posterior 1, give (1 + 1) / 2 = 1.
	 */
	private double getCovarianceValue(int i, int j) {
		double sum = 0d;
		double sum2 = 0d;
		for (int t = 0; t < traindatasize; t++) {
			// getMeans() holds this pass's means here, since updateMeans runs before
			// updateCovariances.
			sum += pixt[i][t] * Math.pow(traindata[t][j] - getMeans()[i][j], 2);
			sum2 += pixt[i][t];
		}
		// Same zero-divisor guard as in getMeanValue, with its own configured value.
		if (sum2 == 0.0) {
			sum2 = getGmmParameters().getCovariance_value();
		}
		return sum / sum2;
	}

	private void checkCovariances() {
		System.out.println("Covariances: ");
		for (int i = 0; i < getSize(); i++) {

			for (int j = 0; j < getDimension(); j++) {
				System.out.print(getCovariance()[i][j] + " ");
			}
			System.out.println();
		}
	}

	/**
	 * Summed over frames, not averaged; a zero density is replaced in pxt by the configured value
	 * before its log is taken.
	 */
	private double getLikeliHood() {
		double retval = 0.0;
		for (int t = 0; t < traindatasize; t++) {
			if (pxt[t] == 0d) {
				pxt[t] = getGmmParameters().getPixt_value();
			}

			retval += Math.log(pxt[t]);
		}
		return retval;
	}

	public void printToFile(String filename) {
		Logger.getLogger("INFO").log(Level.INFO, "Writing GMM model to file: " + filename);
		PrintStream fw = null;
		try {
			// The stream is opened before anything is written, so a bad path writes nothing; the
			// failure is logged and rethrown unchecked.
			fw = new PrintStream(new BufferedOutputStream(new FileOutputStream(filename)));
		} catch (FileNotFoundException ex) {
			Logger.getLogger(Gmm.class.getName()).log(Level.SEVERE, null, ex);
			throw new UncheckedIOException(ex);
		}

		// Writes size and dimension on one line, then one line of weights, then one line of means
		// and one of variances per component; %f keeps six digits after the decimal point.
		fw.format("%d %d%n", size, dimension);
		int i;
		for (i = 0; i < size; i++) {
			fw.format("%f ", weights[i]);
		}
		fw.format("\n");

		for (i = 0; i < size; i++) {
			for (int j = 0; j < dimension; j++) {
				fw.format("%f ", means[i][j]);
			}
			fw.format("\n");
		}

		for (i = 0; i < size; i++) {
			for (int j = 0; j < dimension; j++) {
				fw.format("%f ", covariance[i][j]);
			}
			fw.format("\n");
		}
		fw.close();
	}

	/**
	 * These getters return the internal arrays, not copies; GmmTest reads them directly, and
	 * changes made through them alter this model.
	 */
	public double[] getWeights() {
		return weights;
	}

	public double[][] getMeans() {
		return means;
	}

	public double[][] getCovariance() {
		return covariance;
	}

	public int getSize() {
		return size;
	}

	public int getDimension() {
		return dimension;
	}

	public GmmParameters getGmmParameters() {
		return gmmParameters;
	}

	@Override
	public String toString() {
		// Same numbers in the same order as printToFile, but on one line and in Java's default
		// double format.
		StringBuilder str = new StringBuilder();
		str.append(size + " " + dimension + " ");

		for (int i = 0; i < size; i++) {
			str.append(weights[i] + " ");
		}

		for (int i = 0; i < size; i++) {
			for (int j = 0; j < dimension; j++) {
				str.append(means[i][j] + " ");
			}
		}

		for (int i = 0; i < size; i++) {
			for (int j = 0; j < dimension; j++) {
				str.append(covariance[i][j] + " ");
			}
		}
		return str.toString();
	}

}
