package com.tf.calcview.ui;

import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.util.CalcViewListener;
import com.tf.common.debug.Debug;

import java.beans.PropertyChangeEvent;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps the enabled state of all actions current. update() evaluates every ActionBinding again
 * and tells the bound actions of each change; the action registry comes last, so that the
 * registered actions apply their own rules on top. After the first update it also listens to the
 * view registry (window activation and closing) and to each window that becomes active, and
 * updates on each of their events (selection, input mode, active sheet, ...).
 */
public final class UiStateManager implements CalcViewListener {

	public static final UiStateManager INSTANCE = new UiStateManager();

	private boolean updating;
	private boolean listening;
	private final Map<CalcViewFrame, Boolean> frames = new WeakHashMap<CalcViewFrame, Boolean>();

	private UiStateManager() {
	}

	public void update() {
		if (updating) {
			return;
		}
		updating = true;
		try {
			listen();
			ActionBinding[] all = ActionBinding.getBindings();
			boolean changed = false;
			for (int i = 0; i < all.length; i++) {
				if (all[i] == ActionRegistry.registry) {
					continue;
				}
				boolean old = all[i].isActive();
				try {
					all[i].evaluate(false);
				} catch (RuntimeException e) {
					// one broken condition must not keep the others from updating
					if (Debug.ENABLED) {
						e.printStackTrace();
					}
				}
				changed |= old != all[i].isActive();
			}
			if (changed) {
				ActionRegistry.registry.refresh();
			}
		} finally {
			updating = false;
		}
	}

	private void listen() {
		if (!listening) {
			listening = true;
			CalcViewRegistry.getInstance().addListener(this);
			CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
			if (frame != null && !frames.containsKey(frame)) {
				frames.put(frame, Boolean.TRUE);
				frame.addListener(this);
			}
		}
	}

	public void propertyChange(PropertyChangeEvent evt) {
		String name = evt.getPropertyName();
		if ("activeWindow".equals(name) && evt.getNewValue() instanceof CalcViewFrame) {
			CalcViewFrame frame = (CalcViewFrame) evt.getNewValue();
			if (!frames.containsKey(frame)) {
				frames.put(frame, Boolean.TRUE);
				frame.addListener(this);
			}
		} else if ("windowClosed".equals(name) && evt.getOldValue() instanceof CalcViewFrame) {
			CalcViewFrame frame = (CalcViewFrame) evt.getOldValue();
			if (frames.remove(frame) != null) {
				frame.removeListener(this);
			}
		}
		update();
	}
}
