package com.tf.calcview.util;

/**
 * A writer that goes through the rows of a sheet in order and tells which row it is at, so a
 * progress display can show (current - first) / (last - first).
 */
public interface RowProgress {

	int getFirstRow();

	int getLastRow();

	int getCurrentRow();
}
