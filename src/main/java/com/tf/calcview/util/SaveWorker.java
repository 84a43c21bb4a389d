package com.tf.calcview.util;

import java.awt.Component;

import javax.swing.SwingUtilities;

import com.tf.calcview.CalcViewFrame;
import com.tf.ccdoc.CalcBook;
import com.tf.ccfilter.ExportFilter;
import com.tf.ccfilter.FileOutputTarget;
import com.tf.common.control.MessageBox;

/**
 * Writes a book with an export filter that has been given its output target (pre-filters, the
 * export, post-filters), on a worker thread (start) or on the calling thread (run). When the file is written, the book is marked unmodified,
 * its path and filter id become the target's and the frame is told with a "saveSucceed" event whose new
 * value is the path; a silent save writes a copy and leaves the book as it is; a failed save is reported (unless the save is silent) with a "saveFailed"
 * event.
 */
public class SaveWorker extends Thread {

	private final CalcViewFrame frame;
	private final ExportFilter filter;
	private final FileOutputTarget target;
	private final boolean silent;
	private volatile boolean done;
	private volatile Throwable failure;

	public SaveWorker(CalcViewFrame frame, ExportFilter filter, FileOutputTarget target, boolean silent) {
		super("SaveWorker");
		this.frame = frame;
		this.filter = filter;
		this.target = target;
		this.silent = silent;
	}

	public void run() {
		boolean written;
		try {
			written = filter.write(target);
		} catch (Throwable t) {
			failure = t;
			written = false;
		}
		final boolean ok = written;
		Runnable finish = new Runnable() {
			public void run() {
				finish(ok);
			}
		};
		if (SwingUtilities.isEventDispatchThread() || Thread.currentThread() != this) {
			finish.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(finish);
			} catch (Exception e) {
				finish.run();
			}
		}
	}

	/** Whether the save has ended, written or not. */
	public boolean isDone() {
		return done;
	}

	/** What made the save fail, or null. */
	public Throwable getFailure() {
		return failure;
	}

	private void finish(boolean ok) {
		done = true;
		String path = target.getFilePath();
		// A silent save writes a copy (autosave, HTML preview, mail attachment): the book keeps its
		// own path, filter and modified state.
		if (ok && !silent) {
			CalcBook book = frame.getBook();
			if (book != null) {
				book.setModified(false);
			}
			if (path != null && frame.getBookView() != null) {
				frame.getBookView().getBookDocument().putProperty("String Path", path);
				frame.getBookView().getBookDocument().putProperty("int FilterID", new Integer(target.getFilterId()));
			}
			frame.propertyChange(new CalcPropertyEvent(frame, "saveSucceed", null, path));
		} else if (!ok) {
			frame.propertyChange(new CalcPropertyEvent(frame, "saveFailed", null, path));
			if (!silent) {
				String msg = failure != null && failure.getLocalizedMessage() != null
						? failure.getLocalizedMessage() : String.valueOf(path);
				MessageBox.showMessage(frame instanceof Component ? (Component) frame : null, msg,
						frame.getApplicationName(), 0);
			}
		}
	}
}
