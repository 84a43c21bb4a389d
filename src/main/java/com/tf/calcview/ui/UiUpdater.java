package com.tf.calcview.ui;

import java.awt.Component;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Refreshes a part of the user interface: the components added to it are laid out and painted
 * again on update(). refresh() also brings the enabled state of all actions up to date.
 * current stands for the whole user interface.
 */
public class UiUpdater {

	public static final UiUpdater current = new UiUpdater();

	private final List<WeakReference<Component>> components = new ArrayList<WeakReference<Component>>();

	public synchronized void add(Component component) {
		if (component != null) {
			components.add(new WeakReference<Component>(component));
		}
	}

	public synchronized void remove(Component component) {
		for (Iterator<WeakReference<Component>> i = components.iterator(); i.hasNext();) {
			Component c = i.next().get();
			if (c == null || c == component) {
				i.remove();
			}
		}
	}

	/** Lays out and repaints the components of this part. */
	public void update() {
		Component[] list;
		synchronized (this) {
			List<Component> live = new ArrayList<Component>();
			for (Iterator<WeakReference<Component>> i = components.iterator(); i.hasNext();) {
				Component c = i.next().get();
				if (c == null) {
					i.remove();
				} else {
					live.add(c);
				}
			}
			list = live.toArray(new Component[live.size()]);
		}
		for (int i = 0; i < list.length; i++) {
			list[i].invalidate();
			list[i].validate();
			list[i].repaint();
		}
	}

	/** Updates the enabled state of all actions, then this part's components. */
	public void refresh() {
		UiStateManager.INSTANCE.update();
		update();
	}
}
