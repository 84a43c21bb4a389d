package com.tf.common.layout;

import java.awt.Dimension;

import javax.swing.Box;

/**
 * An invisible component that takes the free room in a box layout.
 */
public class Glue extends Box.Filler {

	private static final long serialVersionUID = 1L;

	public Glue() {
		super(new Dimension(0, 0), new Dimension(0, 0), new Dimension(Short.MAX_VALUE, Short.MAX_VALUE));
	}
}
