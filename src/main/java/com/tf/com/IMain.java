package com.tf.com;

import com.tf.calcview.CalcViewApplication;
import com.tf.calcview.bean.MainBean;
import com.tf.calcview.util.CalcUndoManager;
import com.tf.calcview.util.CalcViewListener;
import com.tf.calcview.view.BaseBookView;
import com.tf.ccdoc.CalcBook;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;

/**
 * The main window of an editor as its parts see it: the book and its view, the main bean, the
 * undo manager, the listeners of its property changes and the window itself (cursor, bounds).
 */
public interface IMain {

	BaseBookView getBookView();

	CalcBook getBook();

	MainBean getMainBean();

	Object getSelection();

	CalcUndoManager getActiveUndoManager();

	CalcViewApplication getApplication();

	String getApplicationName();

	String getApplicationID();

	void propertyChange(PropertyChangeEvent e);

	void addListener(CalcViewListener listener);

	void removeListener(CalcViewListener listener);

	void setCursor(Cursor cursor);

	Rectangle getBounds();
}
