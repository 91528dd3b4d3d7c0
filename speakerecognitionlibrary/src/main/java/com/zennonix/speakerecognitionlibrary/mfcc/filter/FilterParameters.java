package com.zennonix.speakerecognitionlibrary.mfcc.filter;

/**
 * FilterParameters class for a triangular windowed Filter Bank.
 */
public class FilterParameters {
    
    /**
     * The starting point of current filter window.
     */
    private int begin = 0;
    
    /**
     * The middle point of current filter window.
     */
    private int center = 0;
    
    /**
     * The ending point of current filter window.
     */
    private int end = 0;
    
    /**
     * The array of filter values - one value for each point from begin to end.
     */
    private double[] filt_vals = {0};

    /**
     * Constructor with non-parameter initialization.
     */
    public FilterParameters() {
        
    }
    
    /**
     * Filter parameter constructor.
     * @param begin
     * @param center
     * @param end
     * @param filt_vals
     */
    public FilterParameters(int begin, int center, int end, double[] filt_vals) {
        // The array is stored by reference, not copied, so later writes by the caller show up in
        // this filter.
        this.begin = begin;
        this.center = center;
        this.end = end;
        this.filt_vals = filt_vals;
    }
    
    /**
     * Getter method for beginning points.
     * @return begin
     */
    public int getBegin() {
        return begin;
    }

    /**
     * Setter method for beginning points.
     * @param begin
     */
    public void setBegin(int begin) {
        // Setting begin, center or end leaves filt_vals as it is; the values are not rebuilt.
        this.begin = begin;
    }

    /**
     * Getter method for center point.
     * @return center
     */
    public int getCenter() {
        return center;
    }

    /**
     * Setter method for center point.
     * @param center
     */
    public void setCenter(int center) {
        this.center = center;
    }

    /**
     * Getter method for ending point.
     * @return end
     */
    public int getEnd() {
        return end;
    }

    /**
     * Setter method for ending point.
     * @param end
     */
    public void setEnd(int end) {
        this.end = end;
    }

    /**
     * Getter method for array of filter values.
     * @return filt_vals
     */
    public double[] getFilt_vals() {
        // Returns the stored array itself. MelFilterBank reads it at indices 0 to end-begin, so it
        // is expected to hold end-begin+1 values.
        return filt_vals;
    }

    /**
     * Setter method for array of filter values.
     * @param filt_vals
     */
    public void setFilt_vals(double[] filt_vals) {
        this.filt_vals = filt_vals;
    }
    
}
