/*
 * Holds a run of numbers for a fill series and, when they step by one constant amount, replaces
 * them with the next values past the last one.
 */
package com.tf.calc.edit;

/**
 * Numeric Series of cells.
 */
class NumericFillSeries extends EditBlock {

    /**
     * Grows by one slot on each addValue and stays null until the first value is added.
     */
    private Double[] values = null;
    
    private Double step;

    NumericFillSeries(TypedValue mytype, boolean isDESC) {
        super(mytype, isDESC);
    }
    
    private NumericFillSeries(TypedValue mytype) {
        super(mytype);
    }

    final EditBlock computeSeries() {
		if(blockInfo.isFlag()) {
			return asBlock();
		}
		// The step is computed once and reused on later calls.
		if(step == null) {
			step = computeStep(values);
		}
		if(step == null) {
			// Not a special sequence
			return asBlock();
		}
		
		// Continues from the last value: 1, 2, 3 ascending become 4, 5, 6, and descending they
		// become 2, 1, 0.
		double lastVal = values[values.length - 1];
		for(int i=0; i< values.length; i++) {
			if(descending) {
				lastVal = lastVal - step;
				values[i] = new Double(lastVal);				
			}else {
				lastVal = lastVal + step;
				values[i] = new Double(lastVal);
			}
		}
		
    	return this;
    }

    private Double computeStep(Double[] val) {
		double beforeStep = -1.0d;
		double step = -1.0d;
		
		if(values.length == 1) {
			// one hour (1/24 day) is applied
			return new Double(0.041666666667);
		}
		
		// Every consecutive difference must equal the first one exactly. 1, 3, 5 give 2.0, while
		// 1, 3, 6 give null.
		for(int i=0; i+1<values.length; i++) {
			beforeStep = step;			
			step = val[i + 1] - val[i];
			if(i == 0) {
				beforeStep = step;
			}else {
				if(i == 0 || step == beforeStep) {					
				}else {
					return null;
				}				
			}
		}
		
		return new Double(step);
    }

    
    final EditBlock asBlock() {
        return this;
	}    
	
	final void addValue(Object obj) {
		if(values == null) {
			values = new Double[1];
			values[0] = (Double)obj;
		}else {
			Double[] temp = values;
			values = new Double[values.length+1];
			System.arraycopy(temp, 0, values, 0, temp.length);
			values[temp.length] = (Double)obj;
		}
	}
	
	final Object getValue(int index) {
		if(values == null) {
			return null;
		}
		return values[index];
	}
	
	final int getCount() {
		if(values == null) {
			// -1 rather than 0 signals that no value was ever added.
			return -1;
		}
		return values.length;
	}
	
	public String toString() {
		String s = super.toString();
		for(int i=0; i<values.length; i++) {
			s = s + values[i] + "\n";
		}
		return s;
	}
}
