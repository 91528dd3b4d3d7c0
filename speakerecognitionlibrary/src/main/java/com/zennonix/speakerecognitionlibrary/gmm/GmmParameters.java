/*
 * Holds the settings for mixture training: component count, feature dimension, two error
 * thresholds and four fallback constants. Values come from gmm.conf, from a stream, or from the
 * two-argument constructor with fixed defaults. A config is read as eight label-value token pairs
 * in a fixed order, each label skipped unread. saveConfigFile writes the same eight pairs in that
 * order, so what it writes can be read again.
 */
package com.zennonix.speakerecognitionlibrary.gmm;

import com.zennonix.speakerecognitionlibrary.util.LoggerFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.text.DecimalFormat;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class GmmParameters {

	private int clusterNumber;
	private int dimension;
	private double dblErrorClusters;
	/**
	 * The log-likelihood change at which Gmm stops iterating.
	 */
	private double dblErrorHood;

	/**
	 * Fallbacks Gmm and GmmTest substitute for a zero divisor: pixt_value for a zero mixture
	 * density, mean_value and covariance_value for a component with zero total posterior.
	 */
	private double pixt_value;
	private double mean_value;
	private double covariance_value;
	private double likelihood_value;

	/**
	 * These defaults are used only by the two-argument constructor.
	 */
	private static double DBLERRORCLUSTERS = 0.001;
	private static double DBLERRORHOOD = 0.001;
	private static double CONST_PIXT_VALUE = 0.01;
	private static double CONST_MEAN_VALUE = 0.01;
	private static double CONST_COVARIANCE_VALUE = 0.01;
	private static double CONST_LIKELIHOOD_VALUE = 0.01;
	private LoggerFactory logger;

	/**
	 * Reads gmm.conf from the working directory. A missing file throws UncheckedIOException.
	 */
	public GmmParameters() {
		logger = new LoggerFactory();
		readConfigFromFile();
	}
        /**
         * Reads the configuration from the given stream instead of gmm.conf.
         */
        public GmmParameters(InputStream is) {
            logger = new LoggerFactory();
		readConfigFromFile(is);
        }
	/**
	 * Builds the parameters without any file, using 0.001 for both error thresholds and 0.01 for
	 * each fallback constant.
	 */
	public GmmParameters(int clusterNumber, int dimension) {
		this.clusterNumber = clusterNumber;
		this.dimension = dimension;
		dblErrorClusters = DBLERRORCLUSTERS;
		dblErrorHood = DBLERRORHOOD;

		mean_value = CONST_MEAN_VALUE;
		covariance_value = CONST_COVARIANCE_VALUE;
		likelihood_value = CONST_LIKELIHOOD_VALUE;
		pixt_value = CONST_PIXT_VALUE;
	}

	// gmm.conf small init
	public void readConfigFromFile() {
		File gmmConfFile = new File("gmm.conf");
		try (Scanner inConfig = new Scanner(gmmConfFile)) {
			// Each next() skips the label in front of a value, so a label can be any single token
			// but the order is fixed; Scanner throws if a value is missing or not a number.
			inConfig.next();
			setClusterNumber(inConfig.nextInt()); // CLUSTERSIZE cluseterNumber
			inConfig.next();
			setDimension(inConfig.nextInt()); // DIMENSION
			inConfig.next();
			setDblErrorClusters(inConfig.nextDouble()); // DBLERRORCLUSTERS
			inConfig.next();
			setDblErrorHood(inConfig.nextDouble()); // DBLERRORHOOD

			inConfig.next();
			setPixt_value(inConfig.nextDouble()); // CONST_PIXT_VALUE
			inConfig.next();
			setMean_value(inConfig.nextDouble()); // CONST_MEAN_VALUE
			inConfig.next();
			setCovariance_value(inConfig.nextDouble()); // CONST_COVARIANCE_VALUE
			inConfig.next();
			setLikelihood_value(inConfig.nextDouble()); // CONST_LIKELIHOOD_VALUE
		} catch (FileNotFoundException fe) {
			// The failure is logged, printed and rethrown unchecked, so callers need no throws
			// clause.
			getLogger().debug("gmm.conf file is missing!");
			fe.printStackTrace();
			throw new UncheckedIOException(fe);
		}
	}
	/**
	 * Same token layout as readConfigFromFile(); the Scanner wraps the caller's stream and is not
	 * closed here, so the caller keeps ownership of it.
	 */
	private void readConfigFromFile(InputStream is) {
            Scanner inConfig = new Scanner(is);
            inConfig.next();
            setClusterNumber(inConfig.nextInt()); // CLUSTERSIZE cluseterNumber
            inConfig.next();
            setDimension(inConfig.nextInt()); // DIMENSION
            inConfig.next();
            setDblErrorClusters(inConfig.nextDouble()); // DBLERRORCLUSTERS
            inConfig.next();
            setDblErrorHood(inConfig.nextDouble()); // DBLERRORHOOD

            inConfig.next();
            setPixt_value(inConfig.nextDouble()); // CONST_PIXT_VALUE
            inConfig.next();
            setMean_value(inConfig.nextDouble()); // CONST_MEAN_VALUE
            inConfig.next();
            setCovariance_value(inConfig.nextDouble()); // CONST_COVARIANCE_VALUE
            inConfig.next();
            setLikelihood_value(inConfig.nextDouble()); // CONST_LIKELIHOOD_VALUE
	}

	// kiirja a konfiguraciot a gmm.conf fileba
	public void saveConfigFile() {
		File file = new File("gmm.conf");
		PrintStream ps = null;
		try {
			// PrintStream(File) creates gmm.conf in the working directory, or truncates it if it
			// exists.
			ps = new PrintStream(file);
		} catch (FileNotFoundException ex) {
			Logger.getLogger(GmmParameters.class.getName()).log(Level.SEVERE,
					null, ex);
			throw new UncheckedIOException(ex);
		}
		// One tab-separated label and value per line, in the order both readers expect.
		ps.println("clusterNumber\t" + clusterNumber);
		ps.println("dimension\t" + dimension);
		// Keeps at most five decimals, e.g. 0.001 is written as 0.001 but 0.0000001 is written as
		// 0.
		DecimalFormat df = new DecimalFormat("#.#####");
		ps.println("clusterError\t" + df.format(dblErrorClusters));
		ps.println("hoodError\t" + df.format(dblErrorHood));

		ps.println("PIXT_VALUE\t" + df.format(pixt_value));
		ps.println("MEAN_VALUE\t" + df.format(mean_value));
		ps.println("COVARIANCE_VALUE\t" + df.format(covariance_value));
		ps.println("LIKELIHOOD\t" + df.format(likelihood_value));

		ps.close();
	}

	public int getClusterNumber() {
		return clusterNumber;
	}

	public void setClusterNumber(int clusterNumber) {
		this.clusterNumber = clusterNumber;
	}

	public int getDimension() {
		return dimension;
	}

	public void setDimension(int dimension) {
		this.dimension = dimension;
	}

	public double getDblErrorClusters() {
		return dblErrorClusters;
	}

	public double getDblErrorHood() {
		return dblErrorHood;
	}

	@Override
	public String toString() {
		// Lists every setting except pixt_value, one per line.
		return new StringBuilder().append("clusterNumber: ")
				.append(getClusterNumber()).append("\n").append("dimension: ")
				.append(getDimension()).append("\n").append("dblErrorHood: ")
				.append(getDblErrorHood()).append("\n")
				.append("dblErrorClusters: ").append(getDblErrorClusters())
				.append("\n").append("mean_value: ").append(getMean_value())
				.append("\n").append("covariance_value: ")
				.append(getCovariance_value()).append("\n")
				.append("likelihood_value: ").append(getLikelihood_value())
				.toString();
	}

	public void setDblErrorClusters(double dblErrorClusters) {
		this.dblErrorClusters = dblErrorClusters;
	}

	public void setDblErrorHood(double dblErrorHood) {
		this.dblErrorHood = dblErrorHood;
	}

	public double getPixt_value() {
		return pixt_value;
	}

	public void setPixt_value(double pixt_value) {
		this.pixt_value = pixt_value;
	}

	public double getMean_value() {
		return mean_value;
	}

	public void setMean_value(double mean_value) {
		this.mean_value = mean_value;
	}

	public double getCovariance_value() {
		return covariance_value;
	}

	public void setCovariance_value(double covariance_value) {
		this.covariance_value = covariance_value;
	}

	public double getLikelihood_value() {
		return likelihood_value;
	}

	public void setLikelihood_value(double likelihood_value) {
		this.likelihood_value = likelihood_value;
	}

	public LoggerFactory getLogger() {
		return logger;
	}

	public void setLogger(LoggerFactory logger) {
		this.logger = logger;
	}

}
