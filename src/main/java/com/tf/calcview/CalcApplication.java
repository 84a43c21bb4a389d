package com.tf.calcview;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The editor application: the shell with the key bindings of its actions (key strokes to action
 * names), which every window applies to its actions.
 */
public class CalcApplication extends CalcViewApplication {

	private final Map acceleratorMap;

	protected CalcApplication(String name, Map keyBindings) {
		super(name);
		this.acceleratorMap = Collections.unmodifiableMap(keyBindings == null ? new HashMap() : new HashMap(keyBindings));
	}

	/** Creates the application with its name and the key bindings (KeyStroke to action name). */
	public static CalcApplication create(String name, Map keyBindings) {
		return new CalcApplication(name, keyBindings);
	}

	public int getMode() {
		return MODE_EDITOR;
	}

	/** The key bindings: KeyStroke to the name of the action. */
	public Map getAcceleratorMap() {
		return acceleratorMap;
	}

	/** The open books: one per window. */
	public int getBookCount() {
		return getFrameCount();
	}

	/** The books whose windows are not closed yet; a window being disposed no longer counts. */
	public int getRemainingBookCount() {
		return getRemainingFrameCount();
	}
}
