package com.tf.calcedit.edit;

import java.util.HashMap;
import java.util.Map;

/**
 * Named parameters of an edit command. A request made while undoing or redoing is built with
 * undoable false, so the command records no new undo step.
 */
public class EditParams implements IEditContext {

	private final Map values = new HashMap();

	private boolean undoable = true;

	private boolean ignoreWarnings;

	public EditParams() {
	}

	public EditParams(boolean undoable) {
		this.undoable = undoable;
	}

	public void put(Object key, Object value) {
		if (value == null) {
			values.remove(key);
		} else {
			values.put(key, value);
		}
	}

	public Object get(Object key) {
		return values.get(key);
	}

	public Object remove(Object key) {
		return values.remove(key);
	}

	public boolean containsKey(Object key) {
		return values.containsKey(key);
	}

	public boolean isUndoable() {
		return undoable;
	}

	public void setUndoable(boolean undoable) {
		this.undoable = undoable;
	}

	/** The view pasted into. */
	public Object getSource() {
		return get("bookView");
	}

	public void setIgnoreWarnings(boolean ignore) {
		ignoreWarnings = ignore;
	}

	public boolean isIgnoreWarnings() {
		return ignoreWarnings;
	}
}
