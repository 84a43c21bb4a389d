package com.tf.calcview.util;

import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;

/**
 * Cell data read from outside (for example pasted HTML) that can be laid into a sheet: the range it
 * fills from a target cell, its merged ranges, and the insertion itself. Parsed HTML (a
 * ParseContext) answers them with its own operations: convert, splitStyles, setActive and
 * bindStyle.
 */
public interface ViewContext {

	/** The rows of the range the data fills (0 before it is converted). */
	int getRangeRowCount();

	/** The column offset of the data in its range. */
	int getColumnOffset();

	/** The rows written into the sheet so far. */
	int getRowsWritten();

	/** The rows handled so far, for progress reports. */
	default int getRowCount() {
		return getRowsWritten();
	}

	/** The columns handled, for progress reports. */
	default int getColumnCount() {
		return getColumnOffset();
	}

	/** Whether the cell formats of the data are applied too, or only the values. */
	default void setFormatted(boolean formatted) {
		parsed().setActive(formatted);
	}

	/** The range the data fills when its top left cell is the first cell of target. */
	default CcDocumentRowRange getPasteRange(CcDocumentRowRange target) {
		return parsed().convert(target);
	}

	/** The merged ranges of the data, moved so the data starts at the first cell of target. */
	default CcDocumentRowRange[] getMergedRanges(CcDocumentRowRange target) {
		return parsed().splitStyles(target);
	}

	/** Writes the data into sheet, starting at the first cell of range. */
	default void insertInto(ActiveSheet sheet, CcDocumentRowRange range) {
		if (!(sheet instanceof com.tf.calc.doc.SheetDocument)) {
			throw new UnsupportedOperationException("insertInto");
		}
		parsed().bindStyle((com.tf.calc.doc.SheetDocument) sheet, range);
	}

	/** This data as parsed HTML. */
	default com.tf.calc.io.html.read.ParseContext parsed() {
		if (!(this instanceof com.tf.calc.io.html.read.ParseContext)) {
			throw new UnsupportedOperationException("not parsed HTML");
		}
		return (com.tf.calc.io.html.read.ParseContext) this;
	}
}
