package com.tf.calcedit.edit;

/**
 * A sheet whose cells the edit commands change: cell input, formulas, fills, shifts of cells,
 * searches for the bounds of filled cells. The sheet document implements it.
 */
public interface EditableSheet {

	boolean hasRangeFormula(int row, int col);

	boolean hasFormatRange(int row, int col);

	int scanRightBound(int col, int row1, int row2);

	int scanDownBound(int row, int col1, int col2);

	int scanLeftBound(int col, int row1, int row2);

	int scanUpBound(int row, int col1, int col2);
}
