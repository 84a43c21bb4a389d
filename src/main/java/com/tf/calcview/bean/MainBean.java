package com.tf.calcview.bean;

import java.awt.Component;

import javax.swing.ActionMap;

/**
 * The document side of an editor window: it makes new documents, holds the document shown
 * (the model), builds the view of it and holds the view's actions.
 */
public interface MainBean {

	/** A new, empty document of the editor's kind. */
	Object createDocument();

	Object getModel();

	void setModel(Object model);

	/** Builds the view of the model; the bean keeps it until releaseView. */
	Component createView();

	Component getViewComponent();

	void releaseView();

	/** The actions of the view; null while there is no view. */
	ActionMap getActionMap();

	/** Whether the document shown was changed since it was opened or saved. */
	boolean isModified();

	void setActive(boolean active);

	void dispose();
}
