package com.tf.ccfilter.ptgs;

/**
 * Token ids of the formula byte stream. The layout follows the binary spreadsheet formula tokens:
 * ids below 0x20 are class-less (operators and constants), ids from 0x20 carry an operand class in
 * bits 5-6 (0x20 reference, 0x40 value, 0x60 array) on top of a base id in bits 0-4.
 * <p>
 * Operand sizes of this project's stream (after the id byte): Exp 8 (row int, column int), Str 1 +
 * n bytes (n = byte count of the UTF-16LE text), Err/Bool 1, Int 2, Num 8, Attr 3 (type, 2 data
 * bytes; type 4 adds (count + 1) * 2 bytes), Array 7, Func 2, FuncVar 3, Name 2, Ref 8 (row and
 * column as 4-byte coordinates, bit 31 = relative), Area 16 (first row, last row, first column,
 * last column), MemFunc 2, RefErr 8, AreaErr 16, RefN 8, AreaN 16, NameX 4 (extern sheet, name),
 * Ref3d 10 and Area3d 18 (2-byte extern sheet index before the coordinates).
 */
public interface PtgConstants {

	byte PTG_EXP = 0x01;
	byte PTG_TBL = 0x02;
	byte PTG_ADD = 0x03;
	byte PTG_SUB = 0x04;
	byte PTG_MUL = 0x05;
	byte PTG_DIV = 0x06;
	byte PTG_POWER = 0x07;
	byte PTG_CONCAT = 0x08;
	byte PTG_LT = 0x09;
	byte PTG_LE = 0x0A;
	byte PTG_EQ = 0x0B;
	byte PTG_GE = 0x0C;
	byte PTG_GT = 0x0D;
	byte PTG_NE = 0x0E;
	byte PTG_ISECT = 0x0F;
	byte PTG_UNION = 0x10;
	byte PTG_RANGE = 0x11;
	byte PTG_UPLUS = 0x12;
	byte PTG_UMINUS = 0x13;
	byte PTG_PERCENT = 0x14;
	byte PTG_PAREN = 0x15;
	byte PTG_MISSARG = 0x16;
	byte PTG_STR = 0x17;
	byte PTG_EXTEND = 0x18;
	byte PTG_ATTR = 0x19;
	byte PTG_SHEET = 0x1A;
	byte PTG_ENDSHEET = 0x1B;
	byte PTG_ERR = 0x1C;
	byte PTG_BOOL = 0x1D;
	byte PTG_INT = 0x1E;
	byte PTG_NUM = 0x1F;

	/** Base ids of the classed tokens (reference class). */
	byte PTG_ARRAY = 0x20;
	byte PTG_FUNC = 0x21;
	byte PTG_FUNCVAR = 0x22;
	byte PTG_NAME = 0x23;
	byte PTG_REF = 0x24;
	byte PTG_AREA = 0x25;
	byte PTG_MEMAREA = 0x26;
	byte PTG_MEMERR = 0x27;
	byte PTG_MEMNOMEM = 0x28;
	byte PTG_MEMFUNC = 0x29;
	byte PTG_REFERR = 0x2A;
	byte PTG_AREAERR = 0x2B;
	byte PTG_REFN = 0x2C;
	byte PTG_AREAN = 0x2D;
	byte PTG_MEMAREAN = 0x2E;
	byte PTG_MEMNOMEMN = 0x2F;
	byte PTG_NAMEX = 0x39;
	byte PTG_REF3D = 0x3A;
	byte PTG_AREA3D = 0x3B;
	byte PTG_REFERR3D = 0x3C;
	byte PTG_AREAERR3D = 0x3D;

	/** Operand classes, as offsets from the reference class. */
	int CLASS_REF = 0x00;
	int CLASS_VALUE = 0x20;
	int CLASS_ARRAY = 0x40;

	/** Sub types of PTG_ATTR. */
	byte ATTR_VOLATILE = 0x01;
	byte ATTR_IF = 0x02;
	byte ATTR_CHOOSE = 0x04;
	byte ATTR_GOTO = 0x08;
	byte ATTR_SUM = 0x10;
	byte ATTR_BAXCEL = 0x20;
	byte ATTR_SPACE = 0x40;

	/** Error codes of PTG_ERR and of error cells. */
	byte ERR_NULL = 0x00;
	byte ERR_DIV0 = 0x07;
	byte ERR_VALUE = 0x0F;
	byte ERR_REF = 0x17;
	byte ERR_NAME = 0x1D;
	byte ERR_NUM = 0x24;
	byte ERR_NA = 0x2A;

	/** Bit 31 of a coordinate marks it relative. */
	int RELATIVE_BIT = 0x80000000;
}
