package com.tf.calcview.view;

import com.tf.ccdoc.ActiveSheet;

/**
 * The view of a book as seen by cell edits.
 */
public interface CalcBookView {

	ActiveSheet getActiveSheet();
}
