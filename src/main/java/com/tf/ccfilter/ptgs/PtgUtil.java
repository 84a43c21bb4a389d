package com.tf.ccfilter.ptgs;

/**
 * Token id tests used when token streams are rewritten; the same tests as PtgTypes.
 */
public final class PtgUtil {

	private PtgUtil() {
	}

	/** Class-less operators and constants: everything below 0x20 except Exp, Tbl, Attr and the sheet markers. */
	public static boolean isBaseToken(byte ptg) {
		return (ptg >= PtgConstants.PTG_ADD && ptg <= PtgConstants.PTG_STR)
				|| (ptg >= PtgConstants.PTG_ERR && ptg <= PtgConstants.PTG_NUM);
	}

	public static boolean hasTokenClass(byte ptg) { return PtgTypes.hasClass(ptg); }
	public static int getTokenClass(byte ptg) { return PtgTypes.getTypeClass(ptg); }
	public static boolean isBinaryOperator(byte ptg) { return PtgTypes.isBinaryOperator(ptg); }
	public static boolean isUnaryOperator(byte ptg) { return PtgTypes.isUnaryOperator(ptg); }

	/** Tokens that steer evaluation rather than yield a value: Exp, Tbl, parentheses and attributes. */
	public static boolean isControlToken(byte ptg) {
		return ptg == PtgConstants.PTG_EXP || ptg == PtgConstants.PTG_TBL || ptg == PtgConstants.PTG_PAREN
				|| ptg == PtgConstants.PTG_ATTR;
	}

	public static boolean isRef(byte ptg) { return PtgTypes.isRef(ptg); }
	public static boolean isArea(byte ptg) { return PtgTypes.isArea(ptg); }
	public static boolean isRef3d(byte ptg) { return PtgTypes.isRef3d(ptg); }
	public static boolean isArea3d(byte ptg) { return PtgTypes.isArea3d(ptg); }
	public static boolean isRefN(byte ptg) { return PtgTypes.isRefN(ptg); }
	public static boolean isAreaN(byte ptg) { return PtgTypes.isAreaN(ptg); }
	public static boolean isName(byte ptg) { return PtgTypes.isName(ptg); }
	public static boolean isNameX(byte ptg) { return PtgTypes.isNameX(ptg); }
	public static boolean isFunc(byte ptg) { return PtgTypes.isFunc(ptg); }
	public static boolean isFuncVar(byte ptg) { return PtgTypes.isFuncVar(ptg); }
	public static boolean isArray(byte ptg) { return PtgTypes.isArray(ptg); }

	/** The mem-function token: a 2-byte length of the reference sub-expression that follows. */
	public static boolean isExternRef(byte ptg) { return PtgTypes.isMemFunc(ptg); }

	public static boolean isRefErr(byte ptg) { return PtgTypes.isRefErr(ptg); }
	public static boolean isAreaErr(byte ptg) { return PtgTypes.isAreaErr(ptg); }
	public static boolean isRefErr3d(byte ptg) { return PtgTypes.isRef3dErr(ptg); }
	public static boolean isAreaErr3d(byte ptg) { return PtgTypes.isArea3dErr(ptg); }
	public static boolean isMemArea(byte ptg) { return PtgTypes.isMemArea(ptg); }
	public static boolean isMemErr(byte ptg) { return PtgTypes.isMemErr(ptg); }
	public static boolean isMemNoMem(byte ptg) { return PtgTypes.isMemNoMem(ptg); }
	public static boolean isMemFunc(byte ptg) { return PtgTypes.isMemFunc(ptg); }
	public static boolean isMemAreaN(byte ptg) { return PtgTypes.isMemAreaN(ptg); }
	public static boolean isMemNoMemN(byte ptg) { return PtgTypes.isMemNoMemN(ptg); }
}
