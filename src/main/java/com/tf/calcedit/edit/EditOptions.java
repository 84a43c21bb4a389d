package com.tf.calcedit.edit;

/**
 * Options of a paste or fill: named values ("bookView", "sheet", "ranges", "pasteSpecial", ...).
 * setProperty and setOption are other names of put.
 */
public class EditOptions extends EditParams {

	public EditOptions() {
	}

	public EditOptions(boolean undoable) {
		super(undoable);
	}

	public void setProperty(Object key, Object value) {
		put(key, value);
	}

	public void setOption(Object key, Object value) {
		put(key, value);
	}

	public Object getOption(Object key) {
		return get(key);
	}

	public void setOnlyPasteFormula(boolean only) {
		put("onlyPasteFormula", Boolean.valueOf(only));
	}

	public void setMergePaste(boolean merge) {
		put("mergePaste", Boolean.valueOf(merge));
	}
}
