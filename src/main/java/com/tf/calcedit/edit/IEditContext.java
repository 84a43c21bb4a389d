package com.tf.calcedit.edit;

/**
 * The request of a paste: besides its parameters, the view pasted into (the source cut cells are
 * compared with) and whether warnings are already answered.
 */
public interface IEditContext extends PasteContext, EditTarget {

	Object getSource();

	void setIgnoreWarnings(boolean ignore);

	boolean isIgnoreWarnings();
}
