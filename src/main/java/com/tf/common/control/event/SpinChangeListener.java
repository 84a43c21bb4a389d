package com.tf.common.control.event;

import java.util.EventListener;

/**
 * Listens for values the user changes in a spin control.
 */
public interface SpinChangeListener extends EventListener {

	void onSpinChanged(SpinChangeEvent event);
}
