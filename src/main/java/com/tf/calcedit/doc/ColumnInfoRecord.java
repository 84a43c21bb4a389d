package com.tf.calcedit.doc;

import com.tf.ccdoc.ColumnInfo;

/**
 * A column info read from a file: columns first to last with a width (in twips) and a style
 * index.
 */
public class ColumnInfoRecord extends ColumnInfo {

	public ColumnInfoRecord(int first, int last, short width, short style) {
		super(first, last, width, style);
	}
}
