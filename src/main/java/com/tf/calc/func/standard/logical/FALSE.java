/*
 * Takes no arguments, per its empty parameter type list, and returns a new false Boolean on every
 * call, whatever the document, sheet or cell position.
 */
package com.tf.calc.func.standard.logical;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.CalcFunction;

public class FALSE extends CalcFunction{
    
	public FALSE(  ){
		
		setFunctionClass((byte)3);
		setArgumentClass((byte)0);

		
	}
	public int[] getParameterTypes(){
	    int args[] = {};
	    return args;
	}
	public int getResultType(){
	    return 1;
	}
	public boolean evaluatesReferences(){
	    return false;
	}
	
	protected final Object evaluate(CalcDocument calc, Object args[], int sheet, int row, int col){
        return new Boolean(false);
    }
}
