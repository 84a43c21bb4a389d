/*
 * Converts its argument to a number. A Double passes through unchanged, a Boolean becomes 1.0 or
 * 0.0, and a reference is judged only by its top-left cell. Anything left unmatched falls through
 * to 0.0.
 */
package com.tf.calc.func.standard.info;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.CalcFunction;
import com.tf.ccdoc.AreaReference;
import com.tf.ccdoc.Area3DReference;
import com.tf.ccformula.ErrorValue;

public class N extends CalcFunction{

	public N(){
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
	protected final Object evaluate(CalcDocument calc, Object args[], int sheet, int row, int col){
	    Object in = args[0];
	    if(in instanceof Double){
        	return in;
		}else if(in instanceof Boolean){
        	return new Double( (((Boolean)in).booleanValue() ? 1.0 : 0.0) );
		}else if(in instanceof Area3DReference){
			Area3DReference r = (Area3DReference)in;
			// Only the start sheet, row and column are read and the rest of the range is ignored,
			// so a range holding TRUE then 5 gives 1.0.
			if(calc.getSheet(r.getStartSheet()).isNumber(r.getStartRow(), r.getStartCol()))
				return new Double(calc.getSheet(r.getStartSheet()).getNumber(r.getStartRow(), r.getStartCol()));
			if(calc.getSheet(r.getStartSheet()).isBoolean(r.getStartRow(), r.getStartCol()))
				return new Double(calc.getSheet(r.getStartSheet()).getBoolean(r.getStartRow(), r.getStartCol()) ? 1.0 : 0.0);
		}else if(in instanceof AreaReference){
		    AreaReference r = (AreaReference)in;
			if(calc.getSheet(sheet).isNumber(r.getStartRow(), r.getStartCol()))
				return new Double(calc.getSheet(sheet).getNumber(r.getStartRow(), r.getStartCol()));
			if(calc.getSheet(sheet).isBoolean(r.getStartRow(), r.getStartCol()))
				return new Double(calc.getSheet(sheet).getBoolean(r.getStartRow(), r.getStartCol()) ? 1.0 : 0.0);
			// For a plain area, an error in the top-left cell is rebuilt as an ErrorValue from its
			// stored code and returned instead of 0.0.
			if(calc.getSheet(sheet).isError(r.getStartRow(), r.getStartCol()))
				return new ErrorValue(ErrorValue.toErrorType(calc.getSheet(sheet).getErrorCode(r.getStartRow(), r.getStartCol())));
		}
        return new Double(0.0);
    }
}
