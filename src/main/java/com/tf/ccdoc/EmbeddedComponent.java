package com.tf.ccdoc;

import java.awt.Component;

/**
 * A Swing component placed on a sheet like a shape.
 */
public interface EmbeddedComponent {

	Component getComponent();

	/** Places the component at the given anchor. */
	void setAnchor(Object anchor);
}
