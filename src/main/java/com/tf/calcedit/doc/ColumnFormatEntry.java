package com.tf.calcedit.doc;

import com.tf.ccdoc.ColumnFormat;

/**
 * A column format entry made by an edit: columns first to last with a width (in twips) and a
 * style index.
 */
public class ColumnFormatEntry extends ColumnFormat {

	public ColumnFormatEntry(int first, int last, short width, short style) {
		super(first, last, width, style);
	}
}
