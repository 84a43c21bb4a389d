package com.tf.calcview.action;

import com.tf.calcview.CalcViewApplication;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.CalcViewer;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.util.CalcPropertyEvent;
import com.tf.calcview.util.CommandEvent;
import com.tf.calcview.view.BaseBookView;
import com.tf.calcview.view.BookDocument;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

/**
 * File > Close. Before a book closes, its window gets the "beforeBookClose" command; the window
 * asks whether to save a modified book and may cancel the command. A window whose book is the only
 * one open stays, empty and ready to take another document; otherwise the window closes.
 */
public class CVCloseAction extends AbstractCalcAction {

	public static final String NAME = "CloseAction";

	public static final CVCloseAction INSTANCE = new CVCloseAction(new ActionBinding[0]);

	protected CVCloseAction(ActionBinding[] bindings) {
		super(NAME, bindings);
	}

	public void actionPerformed(ActionEvent e) {
		CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
		if (frame == null) {
			return;
		}
		CalcViewApplication app = frame.getApplication();
		BaseBookView view = frame.getBookView();
		boolean empty = view == null || !view.isVisible();
		if (empty || app == null || app.getFrameCount() > 1) {
			closeFrame(frame);
		} else {
			closeBook(frame);
		}
	}

	/**
	 * Closes the window after its book was confirmed closed (the last window closed exits the
	 * application); false when the user cancelled.
	 */
	public boolean closeFrame(CalcViewFrame frame) {
		if (frame == null) {
			return true;
		}
		BaseBookView view = frame.getBookView();
		if (view != null && view.isVisible() && !confirm(frame)) {
			return false;
		}
		CalcViewApplication app = frame.getApplication();
		frame.dispose();
		if (app != null) {
			app.removeWindow(frame);
			// closing the last window ends the application: its exit handler saves the settings
			if (app.getFrameCount() == 0) {
				app.exit();
			}
		} else {
			CalcViewRegistry.getInstance().removeFrame(frame);
		}
		return true;
	}

	/** Closes the window (see closeFrame). */
	public static boolean close(CalcViewFrame frame) {
		return INSTANCE.closeFrame(frame);
	}

	/**
	 * Closes the book of the window and keeps the window: the view is hidden, the undo history
	 * dropped and the window marked as free to take another document; the window is told with a
	 * "bookClosed" event (its autosave file is discarded). False when cancelled.
	 */
	public static boolean closeBook(CalcViewFrame frame) {
		if (frame == null) {
			return true;
		}
		BaseBookView view = frame.getBookView();
		if (view == null || !view.isVisible()) {
			return true;
		}
		if (!confirm(frame)) {
			return false;
		}
		BookDocument doc = view.getBookDocument();
		if (doc != null) {
			doc.setBoolean("boolean Ignorable", true);
		}
		frame.propertyChange(new CalcPropertyEvent(frame, "bookClosed", null, null));
		view.setVisible(false);
		if (frame.getActiveUndoManager() != null) {
			frame.getActiveUndoManager().discardAllEdits();
		}
		CalcViewer.updateTitle(frame);
		return true;
	}

	/** Sends the "beforeBookClose" command to the window; true when nobody cancelled it. */
	static boolean confirm(CalcViewFrame frame) {
		CommandEvent event = new CommandEvent(frame, "beforeBookClose", null, null);
		try {
			frame.propertyChange(event);
		} finally {
			event.finish();
		}
		return !event.isCancelled();
	}

	protected String getMenuText() {
		return "Close";
	}

	protected int getMnemonic() {
		return KeyEvent.VK_C;
	}

	public boolean isAlwaysEnabled() {
		return true;
	}

	protected String getIconPath() {
		return null;
	}
}
