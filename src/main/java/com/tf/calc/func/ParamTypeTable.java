package com.tf.calc.func;

/**
 * The argument type codes of AbstractFunction.getParamTypes that the Function Arguments dialog
 * names: a code plus REPEATING marks an argument that repeats to the end of the list.
 */
public interface ParamTypeTable {

	byte PARAM_NUMBER = 0;
	byte PARAM_TEXT = 1;
	byte PARAM_ARRAY = 2;
	byte PARAM_ANY = 3;
	byte PARAM_LOGICAL = 4;
	byte PARAM_REFERENCE = 5;
	byte PARAM_REPEATING = 10;
	byte PARAM_NONE = -1;
}
