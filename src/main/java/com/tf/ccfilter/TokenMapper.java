package com.tf.ccfilter;

/**
 * Maps token ids and the indices inside formula tokens (sheets, names, functions) between two
 * numberings through lookup tables: position i of a table holds the foreign value of index i.
 * Subclasses supply the mapping rules; translate rewrites a value of a given kind.
 */
public abstract class TokenMapper {

	public static final int KIND_TOKEN = 0;
	public static final int KIND_REF = 1;
	public static final int KIND_SHEET = 2;
	public static final int KIND_NAME = 3;
	public static final int KIND_FUNCTION = 4;
	public static final int KIND_FUNCTION_OFFSET = 5;

	protected int[] tokenIds = new int[0];
	protected int[] refCodes = new int[0];
	protected int[] sheetIndexes = new int[0];
	protected int[] nameIndexes = new int[0];
	protected int[] funcIndexes = new int[0];
	protected int[] funcOffsets = new int[0];

	protected TokenMapper() {
	}

	public void setTokenIds(int[] ids) { tokenIds = ids != null ? ids : new int[0]; }
	public void setRefCodes(int[] codes) { refCodes = codes != null ? codes : new int[0]; }
	public void setSheetIndexes(int[] indexes) { sheetIndexes = indexes != null ? indexes : new int[0]; }
	public void setNameIndexes(int[] indexes) { nameIndexes = indexes != null ? indexes : new int[0]; }
	public void setFuncIndexes(int[] indexes) { funcIndexes = indexes != null ? indexes : new int[0]; }
	public void setFuncOffsets(int[] offsets) { funcOffsets = offsets != null ? offsets : new int[0]; }

	protected abstract short mapFirstRef(short ptgId);

	protected abstract short mapNone(short ptgId);

	protected abstract short mapNoneWide(short value);

	protected abstract short widenByte(byte b);

	protected abstract short mapTokenId(int ptgId);

	protected abstract short mapRefCode(int ptgId);

	protected abstract short mapSheetIndex(int index);

	protected abstract short mapNameIndex(int index);

	protected abstract short mapFuncIndex(int index);

	protected abstract short mapFuncOffset(int ptgId);

	protected abstract short mapFuncIndexPlain(int ptgId);

	protected abstract short mapTypeCode(int ptgsName);

	protected abstract short mapClassCode(int n);

	/** value mapped as a value of the given kind (KIND_...). */
	public short translate(int kind, int value) {
		switch (kind) {
		case KIND_TOKEN:
			return mapTokenId(value);
		case KIND_REF:
			return mapRefCode(value);
		case KIND_SHEET:
			return mapSheetIndex(value);
		case KIND_NAME:
			return mapNameIndex(value);
		case KIND_FUNCTION:
			return mapFuncIndex(value);
		case KIND_FUNCTION_OFFSET:
			return mapFuncOffset(value);
		default:
			return mapNone((short) value);
		}
	}
}
