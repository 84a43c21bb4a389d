package com.tf.ccdoc;

import java.util.ArrayList;

/**
 * An object whose formulas refer to sheet cells and must follow row and column insertions and removals.
 */
public interface SheetStructureListener {

	CellRange[] getAllFormulaRanges();

	ArrayList getAllFormulaBytes();
}
