package com.tf.calcview;

import com.tf.calcview.view.BaseBookView;
import com.tf.calcview.view.BookDocument;

import java.io.File;

/**
 * The title of an editor window: the name of its book and the application name.
 */
public final class CalcViewer {

	private CalcViewer() {
	}

	/**
	 * Sets the window title to "book - application"; the application name alone while no book is
	 * shown (also before the first one is).
	 */
	public static void updateTitle(CalcViewFrame frame) {
		if (frame == null) {
			return;
		}
		String appName = frame.getApplicationName();
		String bookName = getBookName(frame);
		String title;
		if (bookName == null || bookName.length() == 0) {
			title = appName == null ? "" : appName;
		} else if (appName == null || appName.length() == 0) {
			title = bookName;
		} else {
			title = bookName + " - " + appName;
		}
		frame.setTitle(title);
	}

	private static String getBookName(CalcViewFrame frame) {
		BaseBookView view = frame.getBookView();
		if (view == null || !view.isVisible()) {
			return null;
		}
		BookDocument doc = view.getBookDocument();
		if (doc == null) {
			return null;
		}
		String path = doc.getString("String Path", null);
		return path == null ? null : new File(path).getName();
	}
}
