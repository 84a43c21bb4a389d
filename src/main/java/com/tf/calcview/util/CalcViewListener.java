package com.tf.calcview.util;

import java.beans.PropertyChangeListener;

/**
 * A component that listens to the property changes of the view (selection, sheet, edit state,
 * status messages). Registered with the frame's addListener.
 */
public interface CalcViewListener extends PropertyChangeListener {
}
