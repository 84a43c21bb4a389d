package com.tf.calcview.control.text;

import java.awt.Component;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the views that share one text control (the in-cell editor of a book with several sheet
 * views) and which of them the control serves: the one that last had the focus.
 */
public class TextControlManager {

	private final List views = new ArrayList();
	private WeakReference active = new WeakReference(null);
	private final FocusAdapter focusTracker = new FocusAdapter() {
		public void focusGained(FocusEvent e) {
			setActiveView(e.getComponent());
		}
	};

	public synchronized void register(Component view) {
		if (view == null || indexOf(view) >= 0) {
			return;
		}
		views.add(new WeakReference(view));
		view.addFocusListener(focusTracker);
		if (active.get() == null) {
			active = new WeakReference(view);
		}
	}

	public synchronized void unregister(Component view) {
		int i = indexOf(view);
		if (i >= 0) {
			views.remove(i);
			view.removeFocusListener(focusTracker);
		}
		if (active.get() == view) {
			active = new WeakReference(views.isEmpty() ? null : ((WeakReference) views.get(0)).get());
		}
	}

	public synchronized boolean isRegistered(Component view) {
		return indexOf(view) >= 0;
	}

	public synchronized Component[] getViews() {
		List list = new ArrayList();
		for (Iterator it = views.iterator(); it.hasNext();) {
			Object v = ((WeakReference) it.next()).get();
			if (v == null) {
				it.remove();
			} else {
				list.add(v);
			}
		}
		return (Component[]) list.toArray(new Component[list.size()]);
	}

	/** The registered view the text control edits for, or null. */
	public synchronized Component getActiveView() {
		return (Component) active.get();
	}

	public synchronized void setActiveView(Component view) {
		if (indexOf(view) >= 0) {
			active = new WeakReference(view);
		}
	}

	private int indexOf(Component view) {
		for (int i = 0; i < views.size(); i++) {
			if (((WeakReference) views.get(i)).get() == view) {
				return i;
			}
		}
		return -1;
	}
}
