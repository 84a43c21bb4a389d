package com.tf.calc.control;

import java.lang.ref.WeakReference;

import javax.swing.text.JTextComponent;

/**
 * Remembers the text editor the user typed in last (the cell editor or the formula bar) and
 * whether its text was changed.
 */
public class EditorRegistry {

	private static final EditorRegistry INSTANCE = new EditorRegistry();

	private WeakReference activeEditor = new WeakReference(null);
	private boolean modified;

	private EditorRegistry() {
	}

	public static EditorRegistry getInstance() {
		return INSTANCE;
	}

	/**
	 * @param editor the editor now active
	 * @param modified whether its text was changed
	 */
	public synchronized void setActiveEditor(JTextComponent editor, boolean modified) {
		this.activeEditor = new WeakReference(editor);
		this.modified = modified;
	}

	public synchronized JTextComponent getActiveEditor() {
		return (JTextComponent) activeEditor.get();
	}

	public synchronized boolean isModified() {
		return modified && activeEditor.get() != null;
	}

	public synchronized void clear(JTextComponent editor) {
		if (activeEditor.get() == editor) {
			activeEditor = new WeakReference(null);
			modified = false;
		}
	}
}
