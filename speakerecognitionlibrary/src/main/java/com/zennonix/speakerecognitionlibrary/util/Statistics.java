/*
 * Computes the mean, population standard deviation and maximum over the half-open index range
 * first to last-1 of a double or int array. The std methods call mean first and then sum squared
 * deviations from it; each result is returned as a double.
 */
package com.zennonix.speakerecognitionlibrary.util;

public class Statistics {


	    public static double mean(double x[], int first, int last) {
	        double mValue = 0;

	        for (int i = first; i < last; i++) {
	            mValue += x[i];
	        }

	        // Divides by the count last - first, so with first 2, last 5 and values 1, 2, 6 at
	        // those indices the result is 9 / 3 = 3; an empty range gives 0/0, which is NaN.
	        return mValue / (last - first);
	    }

	    public static double mean(int x[], int first, int last) {
	        double mValue = 0;

	        for (int i = first; i < last; i++) {
	            mValue += x[i];
	        }
	        return mValue / (last - first);
	    }

	    /**
	     * Standard deviation: the square root of the sum of squared deviations divided by the
	     * count. For example, the values 1 and 5 give mean 3 and result 2.
	     */
	    public static double std(double x[], int first, int last) {
	        double mValue = mean(x, first, last);
	        double sValue = 0;

	        for (int i = first; i < last; i++) {
	            sValue +=  Math.pow(x[i]-mValue ,2) ;
	        }

	        return Math.sqrt(sValue  / (last - first));
	    }

	    public static double std(int x[], int first, int last) {
	        double mValue = mean(x, first, last);
	        double sValue= 0;

	        for (int i = first; i < last; i++) {
	            sValue +=  Math.pow(x[i]-mValue ,2) ;
	        }

	        return Math.sqrt(sValue / (last - first));
	    }

	    public static double max(double x[], int first, int last) {
	        // Starts from x[first], so that element is read even when the range is empty.
	        double mValue = x[first];

	        for (int i = first; i < last; i++) {
	            if(mValue<x[i]) {
	            	mValue=x[i];
	            }
	        }

	        return mValue;
	    }

	    public static double max(int x[], int first, int last) {
	        double mValue = x[first];

	        for (int i = first; i < last; i++) {
	        	 if(mValue<x[i]) {
	             	mValue=x[i];
	             }
	        }
	        return mValue;
	    }
	    
	    
	}
