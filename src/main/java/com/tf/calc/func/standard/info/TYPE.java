/*
 * Maps its argument to a numeric type code: a Double gives 1, a String 2, a Boolean 4, an
 * ErrorValue 16 and a two-dimensional Object array 64. A reference is classified by its top-left
 * cell through the helper a.
 */
package com.tf.calc.func.standard.info;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.CalcFunction;
import com.tf.ccdoc.Sheet;
import com.tf.ccdoc.AreaReference;
import com.tf.ccdoc.Area3DReference;
import com.tf.ccformula.ErrorValue;

public class TYPE extends CalcFunction{

	public TYPE( ){
		
		setFunctionClass((byte)25);
		setArgumentClass((byte)19);
		
	}
	public int[] getParameterTypes(){
	    int[] args  ={1};
	    return args;
	}
	public int getResultType(){
	    return 1;
	}
	public boolean evaluatesReferences(){
	    return true;
	}
	/**
	 * Blank and date cells get 1, the same as numbers. The tests run in this order, so a cell that
	 * is none of number, text or boolean gets 16.
	 */
	private Object a(Sheet cell, int x, int y){
	    if(cell.isBlank(x, y) ||
				cell.isDate(x, y) ||
				cell.isNumber(x, y))
	        return new Double(1.0);
		if(cell.isText(x, y))
  	        return new Double(2.0);
		if(cell.isBoolean(x, y))
  	        return new Double(4.0);
	    return new Double(16.0);
	}

	protected final Object evaluate(CalcDocument calc, Object args[], int sheet, int row, int col){
	    Object in = args[0];
	    if(in instanceof Double)
	        return new Double(1.0);
		if(in instanceof String){
	        return new Double(2.0);
		}else if(in instanceof Boolean){
	        return new Double(4.0);
		}else if(in instanceof ErrorValue){
	        return new Double(16.0);
		}else if(in instanceof Object[][]){
	        return new Double(64.0);
		}else if(in instanceof Area3DReference){
			Area3DReference r = (Area3DReference)in;
			return a(calc.getSheet(r.getStartSheet()), r.getStartRow(), r.getStartCol());
		}else if(in instanceof AreaReference){
		    AreaReference r = (AreaReference)in;
			return a(calc.getSheet(sheet), r.getStartRow(), r.getStartCol());
		}
	    // Any argument type not matched above also gets 16.
	    return new Double(16.0);
    }
}
