package com.tf.ccdoc;

/**
 * A control that shows the current selection (its name or address). While a range is dragged it
 * may show other text instead; the view clears that when the drag ends.
 */
public interface SelectionDisplay {

	void clearOverrideText();
}
