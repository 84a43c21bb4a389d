package com.tf.calcview;

import com.tf.calcview.util.FocusAware;
import com.tf.calcview.view.BaseBookView;
import com.tf.ccdoc.CalcBook;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

/**
 * The open editor windows of the process and the one that is active. Windows are added when they
 * are built; a window becomes active when it is added (one not yet on screen: when it is shown)
 * and each time it is activated, and is dropped when it closes. The listeners are told of both:
 * "activeWindow" (old and new window) and "windowClosed" (the closed window as old value).
 * <p>
 * The shared instance also stands for the active window: its getters and propertyChange go to the
 * active window. It is registered as a handler with every window, so it hears when a window
 * releases its parts; it does not listen to the windows' events.
 */
public class CalcViewRegistry implements FocusAware {

	private static final CalcViewRegistry INSTANCE = new CalcViewRegistry();

	/** The windows, the most recently active last. */
	private final List frames = new ArrayList();

	private final List listeners = new ArrayList();

	private CalcViewFrame active;

	private PropertyChangeEvent forwarding;

	protected CalcViewRegistry() {
	}

	public static CalcViewRegistry getInstance() {
		return INSTANCE;
	}

	// ---- the active window under its various names

	public static CalcViewFrame getActiveFrame() {
		return INSTANCE.active;
	}

	public static CalcViewFrame getCurrent() {
		return INSTANCE.active;
	}

	public static CalcViewFrame getCurrentFrame() {
		return INSTANCE.active;
	}

	public static CalcViewFrame getActiveWindow() {
		return INSTANCE.active;
	}

	public static CalcViewFrame getActiveView() {
		return INSTANCE.active;
	}

	public static CalcViewFrame getFrame() {
		return INSTANCE.active;
	}

	public static CalcViewFrame getActive() {
		return INSTANCE.active;
	}

	public static CalcViewFrame current() {
		return INSTANCE.active;
	}

	/** The most recently active window that is on screen, or null when none is. */
	public static CalcViewFrame getLastFrame() {
		synchronized (INSTANCE) {
			for (int i = INSTANCE.frames.size() - 1; i >= 0; i--) {
				CalcViewFrame f = (CalcViewFrame) INSTANCE.frames.get(i);
				if (f instanceof Component && ((Component) f).isShowing()) {
					return f;
				}
			}
		}
		return null;
	}

	// ---- windows

	/** Adds the window and makes it the active one. */
	public void addFrame(final CalcViewFrame frame) {
		if (frame == null) {
			return;
		}
		synchronized (this) {
			if (frames.contains(frame)) {
				return;
			}
			frames.add(frame);
		}
		if (frame instanceof Window) {
			((Window) frame).addWindowListener(new WindowAdapter() {

				public void windowActivated(WindowEvent e) {
					setActiveFrame(frame);
				}

				public void windowClosed(WindowEvent e) {
					// A frame disposed only to change its decoration (full screen) is shown again
					// before this event arrives and stays registered.
					if (!((Window) frame).isDisplayable()) {
						removeFrame(frame);
					}
				}
			});
			if (!((Window) frame).isShowing()) {
				// A window still being built becomes active when it is shown (told at once,
				// inside setVisible), so the listeners never see it without its views.
				((Window) frame).addHierarchyListener(new HierarchyListener() {

					public void hierarchyChanged(HierarchyEvent e) {
						if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && ((Window) frame).isShowing()) {
							((Window) frame).removeHierarchyListener(this);
							setActiveFrame(frame);
						}
					}
				});
				return;
			}
		} else if (frame instanceof Component && !((Component) frame).isShowing()) {
			// An editor inside a host applet: it becomes active once the host shows it
			((Component) frame).addHierarchyListener(new HierarchyListener() {

				public void hierarchyChanged(HierarchyEvent e) {
					if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && ((Component) frame).isShowing()) {
						((Component) frame).removeHierarchyListener(this);
						setActiveFrame(frame);
					}
				}
			});
			return;
		}
		setActiveFrame(frame);
	}

	/** Drops the window; when it was the active one, the window active before it takes its place. */
	public void removeFrame(CalcViewFrame frame) {
		CalcViewFrame next = null;
		boolean wasActive;
		synchronized (this) {
			if (!frames.remove(frame)) {
				return;
			}
			listeners.remove(frame);
			wasActive = active == frame;
			if (wasActive) {
				active = null;
				if (!frames.isEmpty()) {
					next = (CalcViewFrame) frames.get(frames.size() - 1);
				}
			}
		}
		fire(new PropertyChangeEvent(this, "windowClosed", frame, null));
		if (wasActive && next != null) {
			setActiveFrame(next);
		}
	}

	public synchronized int getFrameCount() {
		return frames.size();
	}

	/** The windows, the most recently active last. */
	public synchronized CalcViewFrame[] getFrames() {
		return (CalcViewFrame[]) frames.toArray(new CalcViewFrame[frames.size()]);
	}

	/** Makes the window the active one and tells the listeners, the new window last. */
	public void setActiveFrame(CalcViewFrame frame) {
		CalcViewFrame old;
		synchronized (this) {
			old = active;
			if (old == frame) {
				return;
			}
			active = frame;
			if (frame != null && frames.remove(frame)) {
				frames.add(frame);
			}
		}
		fire(new PropertyChangeEvent(this, "activeWindow", old, frame));
	}

	// ---- listeners

	public synchronized void addListener(PropertyChangeListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void removeListener(PropertyChangeListener listener) {
		listeners.remove(listener);
	}

	private void fire(PropertyChangeEvent e) {
		PropertyChangeListener[] list;
		synchronized (this) {
			list = (PropertyChangeListener[]) listeners.toArray(new PropertyChangeListener[listeners.size()]);
		}
		Object newFrame = e.getNewValue();
		PropertyChangeListener last = null;
		for (int i = 0; i < list.length; i++) {
			if (list[i] == newFrame) {
				last = list[i];
			} else {
				forward(list[i], e);
			}
		}
		if (last != null) {
			forward(last, e);
		}
	}

	private void forward(PropertyChangeListener l, PropertyChangeEvent e) {
		PropertyChangeEvent before = forwarding;
		forwarding = e;
		try {
			l.propertyChange(e);
		} finally {
			forwarding = before;
		}
	}

	// ---- the active window

	public BaseBookView getBookView() {
		CalcViewFrame f = active;
		return f == null ? null : f.getBookView();
	}

	public CalcBook getBook() {
		CalcViewFrame f = active;
		return f == null ? null : f.getBook();
	}

	public int getInputMode() {
		CalcViewFrame f = active;
		return f == null ? 0 : f.getInputMode();
	}

	/** Passes the change to the active window. */
	public void propertyChange(PropertyChangeEvent e) {
		if (e == null || e == forwarding) {
			return;
		}
		CalcViewFrame f = active;
		if (f == null || e.getSource() == f) {
			return;
		}
		forward(f, e);
	}

	/** Called when a window releases its handlers: the windows no longer on screen are dropped. */
	public void dispose() {
		CalcViewFrame[] list = getFrames();
		for (int i = 0; i < list.length; i++) {
			if (list[i] instanceof Window && !((Window) list[i]).isDisplayable() && list[i] != active) {
				removeFrame(list[i]);
			}
		}
	}
}
