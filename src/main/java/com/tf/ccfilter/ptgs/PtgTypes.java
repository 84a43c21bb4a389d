package com.tf.ccfilter.ptgs;

/**
 * Predicates on token ids (see PtgConstants for the ids and operand sizes). A classed test accepts
 * the id in each of its three operand classes, e.g. isRef is true for 0x24, 0x44 and 0x64.
 */
public interface PtgTypes {

	/** True when ptg is base (a reference-class id 0x20..0x3F) in any of the three classes. */
	static boolean isClassed(byte ptg, int base) {
		int t = ptg & 0xFF;
		return t >= 0x20 && t < 0x80 && (t & 0x1F) == (base & 0x1F);
	}

	/** The class part as an offset from the reference class: 0x00, 0x20 or 0x40; 0 for class-less ids. */
	static byte getTypeClass(byte ptg) {
		int t = ptg & 0x60;
		return t == 0 ? 0 : (byte) (t - 0x20);
	}

	static boolean hasClass(byte ptg) {
		int t = ptg & 0xFF;
		return t >= 0x20 && t < 0x80;
	}

	static boolean isSharedFormula(byte ptg) { return ptg == PtgConstants.PTG_EXP; }
	static boolean isTableRef(byte ptg) { return ptg == PtgConstants.PTG_TBL; }
	static boolean isBinaryOperator(byte ptg) { return ptg >= PtgConstants.PTG_ADD && ptg <= PtgConstants.PTG_RANGE; }
	static boolean isUnaryOperator(byte ptg) { return ptg >= PtgConstants.PTG_UPLUS && ptg <= PtgConstants.PTG_PERCENT; }
	static boolean isOperator(byte ptg) { return ptg >= PtgConstants.PTG_ADD && ptg <= PtgConstants.PTG_PERCENT; }
	static boolean isArithmetic(byte ptg) { return ptg >= PtgConstants.PTG_ADD && ptg <= PtgConstants.PTG_POWER; }
	static boolean isComparison(byte ptg) { return ptg >= PtgConstants.PTG_LT && ptg <= PtgConstants.PTG_NE; }
	static boolean isRangeOperator(byte ptg) { return ptg == PtgConstants.PTG_RANGE; }
	static boolean isSeparator(byte ptg) { return ptg == PtgConstants.PTG_PAREN; }
	static boolean isError(byte ptg) { return ptg == PtgConstants.PTG_ERR; }
	static boolean isAttr(byte ptg) { return ptg == PtgConstants.PTG_ATTR; }

	/** Constant operands: missing argument, string, error, boolean, integer and number. */
	static boolean isConstant(byte ptg) {
		return ptg == PtgConstants.PTG_MISSARG || ptg == PtgConstants.PTG_STR
				|| (ptg >= PtgConstants.PTG_ERR && ptg <= PtgConstants.PTG_NUM);
	}

	/** Sheet marker tokens, which carry no operand. */
	static boolean isActArea(byte ptg) { return ptg == PtgConstants.PTG_SHEET || ptg == PtgConstants.PTG_ENDSHEET; }

	static boolean isArray(byte ptg) { return isClassed(ptg, PtgConstants.PTG_ARRAY); }
	/** The array-constant token (same test as isArray). */
	static boolean isUnion(byte ptg) { return isArray(ptg); }
	static boolean isArrayType(byte ptg) { return isArray(ptg); }
	static boolean isFunc(byte ptg) { return isClassed(ptg, PtgConstants.PTG_FUNC); }
	static boolean isFuncVar(byte ptg) { return isClassed(ptg, PtgConstants.PTG_FUNCVAR); }
	/** Any function token, with a fixed or a variable argument count. */
	static boolean isFunctionType(byte ptg) { return isFunc(ptg) || isFuncVar(ptg); }
	static boolean isName(byte ptg) { return isClassed(ptg, PtgConstants.PTG_NAME); }
	/** Parsed names and references still in text form carry the name id. */
	static boolean isReferenceType(byte ptg) { return isName(ptg); }
	static boolean isRef(byte ptg) { return isClassed(ptg, PtgConstants.PTG_REF); }
	static boolean isArea(byte ptg) { return isClassed(ptg, PtgConstants.PTG_AREA); }
	static boolean isMemArea(byte ptg) { return isClassed(ptg, PtgConstants.PTG_MEMAREA); }
	static boolean isMemErr(byte ptg) { return isClassed(ptg, PtgConstants.PTG_MEMERR); }
	static boolean isMemNoMem(byte ptg) { return isClassed(ptg, PtgConstants.PTG_MEMNOMEM); }
	static boolean isMemFunc(byte ptg) { return isClassed(ptg, PtgConstants.PTG_MEMFUNC); }
	static boolean isRefErr(byte ptg) { return isClassed(ptg, PtgConstants.PTG_REFERR); }
	static boolean isAreaErr(byte ptg) { return isClassed(ptg, PtgConstants.PTG_AREAERR); }
	static boolean isRefN(byte ptg) { return isClassed(ptg, PtgConstants.PTG_REFN); }
	static boolean isAreaN(byte ptg) { return isClassed(ptg, PtgConstants.PTG_AREAN); }
	static boolean isMemAreaN(byte ptg) { return isClassed(ptg, PtgConstants.PTG_MEMAREAN); }
	static boolean isMemNoMemN(byte ptg) { return isClassed(ptg, PtgConstants.PTG_MEMNOMEMN); }
	static boolean isNameX(byte ptg) { return isClassed(ptg, PtgConstants.PTG_NAMEX); }
	static boolean isRef3d(byte ptg) { return isClassed(ptg, PtgConstants.PTG_REF3D); }
	static boolean isArea3d(byte ptg) { return isClassed(ptg, PtgConstants.PTG_AREA3D); }
	static boolean isRef3dErr(byte ptg) { return isClassed(ptg, PtgConstants.PTG_REFERR3D); }
	static boolean isArea3dErr(byte ptg) { return isClassed(ptg, PtgConstants.PTG_AREAERR3D); }
	static boolean isRefErr3d(byte ptg) { return isRef3dErr(ptg); }
	static boolean isAreaErr3d(byte ptg) { return isArea3dErr(ptg); }

	/** Tokens whose operand is 2 bytes and needs no decoding: the mem tokens' length word. */
	static boolean isShortOperand(byte ptg) {
		return isMemFunc(ptg) || isMemErr(ptg) || isMemNoMem(ptg);
	}

	/**
	 * Number of operand bytes that follow the id byte at data[pos] (pos is the id's offset), or -1
	 * when the id is unknown. Attribute tokens of type choose include their jump table.
	 */
	static int operandSize(byte[] data, int pos) {
		byte ptg = data[pos];
		if (ptg == PtgConstants.PTG_STR) return 1 + (data[pos + 1] & 0xFF);
		if (ptg == PtgConstants.PTG_ERR || ptg == PtgConstants.PTG_BOOL) return 1;
		if (ptg == PtgConstants.PTG_INT) return 2;
		if (ptg == PtgConstants.PTG_NUM) return 8;
		if (ptg == PtgConstants.PTG_EXP || ptg == PtgConstants.PTG_TBL) return 8;
		if (ptg == PtgConstants.PTG_ATTR) {
			if (data[pos + 1] == PtgConstants.ATTR_CHOOSE) {
				int n = (data[pos + 2] & 0xFF) | (data[pos + 3] & 0xFF) << 8;
				return 3 + (n + 1) * 2;
			}
			return 3;
		}
		if (ptg >= PtgConstants.PTG_ADD && ptg <= PtgConstants.PTG_MISSARG) return 0;
		if (ptg == PtgConstants.PTG_SHEET || ptg == PtgConstants.PTG_ENDSHEET) return 0;
		if (isArray(ptg)) return 7;
		if (isFunc(ptg) || isName(ptg) || isShortOperand(ptg)) return 2;
		if (isFuncVar(ptg)) return 3;
		if (isNameX(ptg) || isMemArea(ptg)) return 4;
		if (isRef(ptg) || isRefErr(ptg) || isRefN(ptg)) return 8;
		if (isArea(ptg) || isAreaErr(ptg) || isAreaN(ptg)) return 16;
		if (isRef3d(ptg) || isRef3dErr(ptg)) return 10;
		if (isArea3d(ptg) || isArea3dErr(ptg)) return 18;
		if (isMemAreaN(ptg) || isMemNoMemN(ptg)) return 2;
		return -1;
	}
}
