package com.tf.ccdoc;

/**
 * A defined name seen from the formula parser: only its formula tokens.
 */
public interface NameDefinition {

	/** Returns the name's formula tokens, or null when the name has no definition. */
	byte[] getFormulaData();
}
