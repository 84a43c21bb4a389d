package com.tf.calcview;

import com.tf.calcview.bean.MainBean;
import com.tf.calcview.view.BaseBookView;

import java.beans.PropertyChangeEvent;

/**
 * What a part of the view needs from the window that holds it: the book view, the main bean, the
 * application name for message boxes, and the way to tell the window of a change.
 */
public interface CalcViewHost {

	BaseBookView getBookView();

	MainBean getMainBean();

	String getApplicationName();

	void propertyChange(PropertyChangeEvent e);
}
