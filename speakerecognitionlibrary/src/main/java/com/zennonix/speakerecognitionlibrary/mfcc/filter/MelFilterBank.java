package com.zennonix.speakerecognitionlibrary.mfcc.filter;

/**
 * Class for a triangular windowed Filter Bank.
 */
public class  MelFilterBank {

    /**
     * The number of filters.
     */
    private int nrfilters;
    
    /**
     * The length of current largest frame.
     */
    private int framelength;
    
    /**
     * The sample rate.
     */
    private int samplerate;
    
    /**
     * Filter parameters of the Triangular filters.
     */
    private FilterParameters[] filters;
    
    /**
     * Constructor for Filter Bank parameters.
     * @see FilterParameters
     * @param nrfilters
     * @param framelength
     * @param samplerate
     */
    public MelFilterBank(int nrfilters, int framelength, int samplerate) {
        this.nrfilters = nrfilters;
        this.framelength = framelength;
        this.samplerate = samplerate;
        
        filters = new FilterParameters[nrfilters];
        
        for(int i = 0; i < nrfilters; ++i) {
            filters[i] = new FilterParameters();
        }
        
        // This runs after every slot holds a FilterParameters, since createFilters writes into
        // filters[i-1] without allocating.
        createFilters();
    }
    
    /**
     * Overridden finalize method for garbage collection.
     */
    @Override
    public void finalize() {
        filters = null;
    }
    
    /**
     * Method for Filter Bank creation.
     */
    private void createFilters() {
        
        int prev_center = 0;
        
        // Filters are spaced evenly on the mel scale up to half the sample rate. With samplerate
        // 16000 and 20 filters, max is about 2840 mel and unit about 142 mel. The first center is
        // then about 94 Hz, which is bin 3 when framelength is 256.
        double max = HzToMel(samplerate/2);
        double unit = max/nrfilters;
        int center = HzToIdx(MelToHz(unit));
        
        int i;
        
        for (i = 1; i <= nrfilters; i++) {
            // Each filter starts at the previous center and ends at the next one, so neighbours
            // overlap by half; the first starts at bin 0.
            filters[i-1].setBegin(prev_center);
            filters[i-1].setCenter(center);
            
            int next_center = HzToIdx(MelToHz((i+1)*unit));
            
            filters[i-1].setEnd(next_center);
            // begin, center and end must be set before this call, since the values are sized from
            // them.
            filters[i - 1].setFilt_vals(createFilterValues(i - 1));
            
            prev_center = center;
            center = next_center;
        }
        // After the loop i is nrfilters+1, so i-2 is the last filter; its end is moved to the last
        // bin.
        filters[i-2].setEnd(framelength-1);
    }
    
    /**
     * Method for filter values creation.
     * @param idx
     * @return val - rising edge - falling edge
     */
    private double[] createFilterValues(int idx) {
        // For begin 0, center 3 and end 6 this gives 1/3, 2/3, 1, then 3/4, 2/4, 1/4, 0, which is
        // seven values.
        double[] val = new double[filters[idx].getEnd() - filters[idx].getBegin() + 1];
        int i;
        for (i = 1; i <= filters[idx].getCenter() - filters[idx].getBegin(); i++) {
            val[i-1] = (double)i / (filters[idx].getCenter() - filters[idx].getBegin());
        }
        for (i = 0; i <= filters[idx].getEnd() - filters[idx].getCenter(); i++) {
            val[(filters[idx].getCenter() - filters[idx].getBegin()) + i] = (double)(filters[idx].getEnd() - filters[idx].getCenter() - i)
                    / (filters[idx].getEnd() - filters[idx].getCenter() + 1);
        }
        return val;
    }
    
    /**
     * Method for Mel filtering.
     * @param frame
     * @param filtidx
     * @return 
     */
    public double melFiltering(double[] frame, int filtidx) {
        double sum = 0;
        for(int i = 0; i < filters[filtidx].getEnd() - filters[filtidx].getBegin() + 1; ++i) {
            // Bins past the frame end are skipped. The sum is divided by the window width, giving
            // a weighted mean.
            if(filters[filtidx].getBegin() + i < frame.length) {
                sum += frame[filters[filtidx].getBegin() + i] * filters[filtidx].getFilt_vals()[i];
            }
        }
        return sum/(filters[filtidx].getEnd() - filters[filtidx].getBegin() + 1);
    }
    
    public double HzToMel (double hz) {
		return 2595 * Math.log10(1 + hz/700);
	}
	
    public double MelToHz (double mel) {
		return 700 * (Math.pow(10, mel/2595) - 1);
	}
    
    public int HzToIdx (double hz) {
        // samplerate/2 is integer division and the result is truncated. For example, 1000 Hz with
        // framelength 256 at 16000 Hz gives bin 32.
        return (int) (hz*framelength/(samplerate/2));
    }
    
    public int numberOfFilters () {
        return nrfilters;
    }
}
