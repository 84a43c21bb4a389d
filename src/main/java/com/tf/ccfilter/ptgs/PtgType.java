package com.tf.ccfilter.ptgs;

/**
 * Token id tests in the terms of the evaluator; the same tests as PtgTypes.
 */
public final class PtgType {

	private PtgType() {
	}

	public static boolean isBinaryOperator(byte ptg) { return PtgTypes.isBinaryOperator(ptg); }
	public static boolean isArithmetic(byte ptg) { return PtgTypes.isArithmetic(ptg); }
	public static boolean isComparison(byte ptg) { return PtgTypes.isComparison(ptg); }

	/** Constant operands (missing argument, string, error, boolean, integer, number). */
	public static boolean isOperand(byte ptg) { return PtgTypes.isConstant(ptg); }

	public static boolean isExp(byte ptg) { return PtgTypes.isSharedFormula(ptg); }
	public static boolean isRef(byte ptg) { return PtgTypes.isRef(ptg); }
	public static boolean isRefN(byte ptg) { return PtgTypes.isRefN(ptg); }
	public static boolean isArea(byte ptg) { return PtgTypes.isArea(ptg); }
	public static boolean isAreaN(byte ptg) { return PtgTypes.isAreaN(ptg); }
	public static boolean isRef3d(byte ptg) { return PtgTypes.isRef3d(ptg); }
	public static boolean isArea3d(byte ptg) { return PtgTypes.isArea3d(ptg); }
	public static boolean isFunction(byte ptg) { return PtgTypes.isFunc(ptg); }
	public static boolean isFunctionVar(byte ptg) { return PtgTypes.isFuncVar(ptg); }
	public static boolean isArray(byte ptg) { return PtgTypes.isArray(ptg); }
	public static boolean isName(byte ptg) { return PtgTypes.isName(ptg); }
	public static boolean isNameX(byte ptg) { return PtgTypes.isNameX(ptg); }
	public static boolean isMemFunc(byte ptg) { return PtgTypes.isMemFunc(ptg); }

	/** Reference that became invalid (deleted cells): the evaluator yields #REF!. */
	public static boolean isRefV(byte ptg) { return PtgTypes.isRefErr(ptg); }

	/** Area that became invalid. */
	public static boolean isAreaV(byte ptg) { return PtgTypes.isAreaErr(ptg); }

	/** 3-D reference that became invalid. */
	public static boolean isRefA(byte ptg) { return PtgTypes.isRef3dErr(ptg); }

	/** 3-D area that became invalid. */
	public static boolean isAreaA(byte ptg) { return PtgTypes.isArea3dErr(ptg); }

	/** Sheet marker tokens, which cannot be evaluated. */
	public static boolean isSheetJ(byte ptg) { return PtgTypes.isActArea(ptg); }
}
