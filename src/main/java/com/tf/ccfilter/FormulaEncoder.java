package com.tf.ccfilter;

/**
 * Turns formula tokens and cached formula results into their file form.
 */
public interface FormulaEncoder {

	/** The 8-byte result field of a formula record for a value of the given cell type. */
	byte[] encodeValue(Object value, int dataType);

	/** The tokens of a formula in file form; isShared for a formula shared by a cell block. */
	byte[] convertFormula(byte[] formula, boolean isShared);

	/** Bytes that follow the tokens (e.g. the cell list of a multi-area reference), or null. */
	byte[] getExtraBytes();
}
