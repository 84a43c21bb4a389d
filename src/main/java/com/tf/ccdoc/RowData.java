package com.tf.ccdoc;

import com.tf.xcom.ccutil.Span;

/**
 * A stored row: its used column span and header data.
 */
public interface RowData {

	Span getColumnRange();

	RowInfo getRowInfo();
}
