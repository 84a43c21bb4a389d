package com.tf.calcedit.doc;

import com.tf.ccdoc.RowInfo;

/**
 * A row info made by an edit: rows first to last with a height (in twips) and a style index.
 */
public class RowRecord extends RowInfo {

	public RowRecord(int first, int last, short height, short style) {
		super(first, last, height, style);
	}
}
