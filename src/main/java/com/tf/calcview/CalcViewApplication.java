package com.tf.calcview;

import com.tf.calcview.view.BaseBookView;
import com.tf.calcview.view.BookDocument;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The application shell shared by the windows of one editor: its name, the open windows (each
 * shows one book), named properties (such as "NextBookNumber" or "RecentDirectory") and services
 * (such as the "importFilterFactory" and "exportFilterFactory"), and the handler run on exit.
 */
public class CalcViewApplication {

	/** A viewer: books are shown, not edited. */
	public static final int MODE_VIEWER = 0;

	/** An editor. */
	public static final int MODE_EDITOR = 1;

	private final String name;

	private final List frames = new ArrayList();

	private final Map properties = new HashMap();

	private Runnable exitHandler;

	private boolean exited;

	public CalcViewApplication(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getMode() {
		return MODE_VIEWER;
	}

	// ---- windows

	/** Adds a window of this application; it is dropped again when it closes. */
	public void addWindow(final CalcViewFrame frame) {
		synchronized (this) {
			if (frame == null || frames.contains(frame)) {
				return;
			}
			frames.add(frame);
		}
		if (frame instanceof Window) {
			((Window) frame).addWindowListener(new WindowAdapter() {

				public void windowClosed(WindowEvent e) {
					// A frame disposed only to change its decoration is shown again at once.
					if (!((Window) frame).isDisplayable()) {
						removeWindow(frame);
					}
				}
			});
		} else if (frame instanceof Component) {
			// An editor inside a host applet is dropped when the host's window goes away
			((Component) frame).addHierarchyListener(new HierarchyListener() {
				private boolean shown;

				public void hierarchyChanged(HierarchyEvent e) {
					if ((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) == 0) {
						return;
					}
					if (((Component) frame).isDisplayable()) {
						shown = true;
					} else if (shown) {
						((Component) frame).removeHierarchyListener(this);
						removeWindow(frame);
					}
				}
			});
		}
		CalcViewRegistry.getInstance().addFrame(frame);
	}

	public void removeWindow(CalcViewFrame frame) {
		synchronized (this) {
			frames.remove(frame);
		}
		CalcViewRegistry.getInstance().removeFrame(frame);
	}

	public synchronized int getFrameCount() {
		return frames.size();
	}

	public synchronized CalcViewFrame getFrame(int index) {
		return (CalcViewFrame) frames.get(index);
	}

	public synchronized CalcViewFrame[] getFrames() {
		return (CalcViewFrame[]) frames.toArray(new CalcViewFrame[frames.size()]);
	}

	/**
	 * The window whose book has the name: a full path is compared with the book's path, a bare
	 * file name with the file name of the book's path. Null when no window shows it.
	 */
	public CalcViewFrame findFrame(String name) {
		if (name == null || name.length() == 0) {
			return null;
		}
		boolean bare = name.indexOf('/') < 0 && name.indexOf('\\') < 0;
		CalcViewFrame[] list = getFrames();
		for (int i = 0; i < list.length; i++) {
			String path = getBookPath(list[i]);
			if (path == null) {
				continue;
			}
			if (bare ? name.equals(new File(path).getName()) : samePath(name, path)) {
				return list[i];
			}
		}
		return null;
	}

	/** Whether a window shows the book of that path or file name. */
	public boolean isOpen(String name) {
		return findFrame(name) != null;
	}

	/** Whether a window shows a book whose file has that name (a path counts by its file name). */
	public boolean isFileOpen(String fileName) {
		return fileName != null && findFrame(new File(fileName).getName()) != null;
	}

	/** The path of the book shown in the window, null while it shows none. */
	public static String getBookPath(CalcViewFrame frame) {
		BaseBookView view = frame.getBookView();
		if (view == null || !view.isVisible()) {
			return null;
		}
		BookDocument doc = view.getBookDocument();
		return doc == null ? null : doc.getString("String Path", null);
	}

	private static boolean samePath(String a, String b) {
		if (a.equals(b)) {
			return true;
		}
		File fa = new File(a).getAbsoluteFile();
		File fb = new File(b).getAbsoluteFile();
		if (File.separatorChar == '\\') {
			return fa.getPath().equalsIgnoreCase(fb.getPath());
		}
		return fa.equals(fb);
	}

	/** The windows that are not closed yet. */
	public int getRemainingFrameCount() {
		CalcViewFrame[] list = getFrames();
		int n = 0;
		for (int i = 0; i < list.length; i++) {
			if (!(list[i] instanceof Window) || ((Window) list[i]).isDisplayable()) {
				n++;
			}
		}
		return n;
	}

	// ---- properties and services

	public synchronized Object getProperty(String key) {
		return properties.get(key);
	}

	/** Sets the property; a null value removes it. */
	public synchronized void setProperty(String key, Object value) {
		if (value == null) {
			properties.remove(key);
		} else {
			properties.put(key, value);
		}
	}

	public void putProperty(String key, Object value) {
		setProperty(key, value);
	}

	/** The service registered under the name (as a property), or null. */
	public Object getService(String name) {
		return getProperty(name);
	}

	public Object lookup(String name) {
		return getService(name);
	}

	// ---- exit

	/** The handler run once when the application exits. */
	public synchronized void setExitHandler(Runnable handler) {
		this.exitHandler = handler;
	}

	/** Runs the exit handler, the first time only. */
	public void exit() {
		Runnable handler;
		synchronized (this) {
			if (exited) {
				return;
			}
			exited = true;
			handler = exitHandler;
		}
		if (handler != null) {
			handler.run();
		}
	}
}
