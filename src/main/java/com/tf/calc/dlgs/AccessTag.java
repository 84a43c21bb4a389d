package com.tf.calc.dlgs;

/**
 * Marks the package constructor of ViewState that SortOptionDialog uses.
 */
final class AccessTag {

	private AccessTag() {
	}
}
