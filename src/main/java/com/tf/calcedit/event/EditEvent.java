package com.tf.calcedit.event;

import java.util.EventObject;

/**
 * An event of a text editor (the rename field of the tab bar, the formula field): the edit was
 * confirmed or cancelled.
 */
public class EditEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public static final int CONFIRMED = 0;
	public static final int CANCELED = 1;

	private int id;

	public EditEvent(Object source) {
		this(source, CONFIRMED);
	}

	public EditEvent(Object source, int id) {
		super(source);
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public boolean isCanceled() {
		return id == CANCELED;
	}
}
