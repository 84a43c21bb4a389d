package com.tf.ccfilter.ptgs;

/**
 * Short token id tests for callers outside the formula engine.
 */
public final class Ptgs {

	private Ptgs() {
	}

	/** True for an external name token (name index in the link table of another book or add-in). */
	public static boolean isExternalName(byte ptg) {
		return PtgTypes.isNameX(ptg);
	}

	public static boolean isName(byte ptg) {
		return PtgTypes.isName(ptg);
	}
}
