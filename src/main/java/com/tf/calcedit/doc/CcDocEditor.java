package com.tf.calcedit.doc;

/**
 * The editor of a sheet's rows and columns used by the format commands (hide and unhide, widths,
 * heights).
 */
public class CcDocEditor extends ColumnEditor {

	public CcDocEditor(SheetBase sheet) {
		super(sheet);
	}
}
