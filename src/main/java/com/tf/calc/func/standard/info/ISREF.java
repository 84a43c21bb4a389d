/*
 * Answers whether the argument arrives as an area reference, giving true for that type and false
 * for any other value.
 */
package com.tf.calc.func.standard.info;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.CalcFunction;
import com.tf.ccdoc.AreaReference;

public class ISREF extends CalcFunction{
	
	public ISREF(){
		
		setFunctionClass((byte)25);
		setArgumentClass((byte)19);
	}
	public int[] getParameterTypes(){
	    int[] args  ={3};
	    return args;
	}
	public int getResultType(){
	    return 1;
	}
	public boolean evaluatesReferences(){
	    return false;
	}
	public boolean propagatesErrors(){
		return false;
	}
	protected final Object evaluate(CalcDocument calc, Object args[], int sheet, int row, int col){
	    // Numbers, strings, booleans and null all fail this test and give false.
	    if(args[0] instanceof AreaReference)
	        return new Boolean(true);
	    return new Boolean(false);
	}
}
