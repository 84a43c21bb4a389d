/*
 * Takes no arguments, per its empty parameter type list, and on every call returns a fresh
 * ErrorValue built from code 6, whatever the document, sheet or cell.
 */
package com.tf.calc.func.standard.info;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.CalcFunction;
import com.tf.ccformula.ErrorValue;

public class NA extends CalcFunction{

	public NA( ){
		
		setFunctionClass((byte)3);
		setArgumentClass((byte)0);
		
	}
	public int[] getParameterTypes(){
	    int[] args  ={};
	    return args;
	}
	public int getResultType(){
	    return 1;
	}
	public boolean evaluatesReferences(){
	    return false;
	}
	protected final Object evaluate(CalcDocument calc, Object args[], int sheet, int row, int col){
	    return new ErrorValue((byte)6) ;
	}
}
