package com.tf.calcview;

import com.tf.calcview.bean.MainBean;
import com.tf.calcview.util.CalcUndoManager;
import com.tf.calcview.util.CalcViewListener;
import com.tf.calcview.util.CommandEvent;
import com.tf.calcview.view.BaseBookView;
import com.tf.calcview.view.BookDocument;
import com.tf.ccdoc.CalcBook;
import com.tf.common.control.MessageBox;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JMenuBar;
import javax.swing.text.JTextComponent;

/**
 * An editor window (a frame or an applet) with one book: its main bean and book view, the book
 * shown, the undo manager, the actions and the listeners of its property changes.
 */
public interface CalcViewFrame extends CalcViewHost, CalcViewListener {

	CalcBook getBook();

	Object getSelection();

	CalcViewApplication getApplication();

	String getApplicationID();

	JTextComponent getActiveTextComponent();

	CalcUndoManager getActiveUndoManager();

	ActionMap getActionMap();

	void addListener(CalcViewListener listener);

	void removeListener(CalcViewListener listener);

	/** Shows the document in this window in place of the book shown before. */
	void showBook(BookDocument document);

	/** 0 when no text is being entered, else the kind of text component that has the input. */
	int getInputMode();

	/** How the editor runs: 0 a window, other values embedded or viewer modes (4 a viewer). */
	byte getExecutionMode();

	boolean isPreviewMode();

	void setPreviewMode(boolean previewMode);

	void setTitle(String title);

	void setJMenuBar(JMenuBar menuBar);

	/** Closes the window and releases what it holds, without asking. */
	void dispose();

	/**
	 * Called with the "beforeBookClose" command (a {@link CommandEvent}) before the book is closed.
	 * A modified book is saved, discarded or kept (the command is cancelled) as the user answers
	 * the window's own save prompt (see handleSaveRequest).
	 */
	default void confirmBookClose(PropertyChangeEvent event) {
		handleSaveRequest(event);
	}

	/**
	 * The save prompt of a book about to close (the "beforeBookClose" command, fired with the window
	 * as its source); windows put their own. This one saves through the window's "SaveAction".
	 */
	default void handleSaveRequest(PropertyChangeEvent event) {
		MainBean bean = getMainBean();
		if (bean == null || !bean.isModified()) {
			return;
		}
		BaseBookView view = getBookView();
		String path = view == null || view.getBookDocument() == null ? null : view.getBookDocument().getString(
				"String Path", null);
		String name = path == null ? "" : new File(path).getName();
		Component parent = this instanceof Component ? (Component) this : null;
		int answer = MessageBox.showConfirmDialog(parent, "Do you want to save the changes you made to '" + name + "'?",
				getApplicationName(), 1);
		if (answer == 0) {
			ActionMap map = getActionMap();
			Action save = map == null ? null : map.get("SaveAction");
			if (save != null) {
				save.actionPerformed(null);
			}
		} else if (answer != 1 && event instanceof CommandEvent) {
			((CommandEvent) event).cancel();
		}
	}
}
