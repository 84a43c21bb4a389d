package com.tf.chart.ui.dialogs;

import java.util.EventListener;

/**
 * Told by a FieldFocusManager when one of its fields lost the focus.
 */
public interface FieldFocusListener extends EventListener {

	void onFieldFocusLost(FieldFocusEvent evt);
}
