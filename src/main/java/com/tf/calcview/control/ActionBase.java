package com.tf.calcview.control;

import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.util.CalcViewListener;
import com.tf.common.control.CommonButton;
import com.tf.common.control.ControlToolBar;
import com.tf.common.control.ToggleButtonBase;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * Toolbar whose buttons are made from actions. Button type 1 is a push button, type 2 a toggle
 * button; subclasses may add types by overriding {@link #createButton(int, Action)}. A toolbar
 * that listens to the views (a CalcViewListener) is registered with the view registry until
 * {@link #unregister(Object)} is called for it.
 */
public class ActionBase extends ControlToolBar {

	public static final int PUSH_BUTTON = 1;
	public static final int TOGGLE_BUTTON = 2;

	/** Per owner, the action listeners registered for it: {Action, PropertyChangeListener}. */
	private static final Map registrations = new WeakHashMap();

	private final Map buttons = new HashMap();

	public ActionBase(String name) {
		super(name);
		if (this instanceof CalcViewListener) {
			register(this);
		}
	}

	/** Registers a view listener with the view registry. */
	public static void register(Object listener) {
		if (listener instanceof PropertyChangeListener) {
			CalcViewRegistry registry = CalcViewRegistry.getInstance();
			if (registry != null) {
				registry.addListener((PropertyChangeListener) listener);
			}
		}
	}

	/**
	 * Detaches the owner: it stops listening to the views, and the listeners its buttons put on
	 * actions are removed.
	 */
	public static void unregister(Object owner) {
		if (owner == null) {
			return;
		}
		if (owner instanceof PropertyChangeListener) {
			CalcViewRegistry registry = CalcViewRegistry.getInstance();
			if (registry != null) {
				registry.removeListener((PropertyChangeListener) owner);
			}
		}
		List list;
		synchronized (registrations) {
			list = (List) registrations.remove(owner);
		}
		if (list != null) {
			for (Iterator it = list.iterator(); it.hasNext();) {
				Object[] entry = (Object[]) it.next();
				((Action) entry[0]).removePropertyChangeListener((PropertyChangeListener) entry[1]);
			}
		}
	}

	/** Makes a button of the type for the action and puts it on the toolbar. */
	public AbstractButton addButton(int type, Action action) {
		return createButton(type, action);
	}

	/** Makes a button of the type for the action and puts it on the toolbar. */
	protected AbstractButton createButton(int type, Action action) {
		String text = (String) action.getValue(Action.NAME);
		Icon icon = (Icon) action.getValue(Action.SMALL_ICON);
		AbstractButton button;
		if (type == TOGGLE_BUTTON) {
			button = new ToggleButtonBase(text, icon);
		} else {
			button = new CommonButton(text, icon);
		}
		return initButton(button, action, icon, text, type);
	}

	/**
	 * Binds the button to the action, shows it by its icon (or by its text when the action has
	 * no icon), and puts it on the toolbar.
	 */
	protected AbstractButton initButton(AbstractButton button, Action action, Icon icon, String text, int type) {
		button.setAction(action);
		if (icon != null) {
			button.setIcon(icon);
			button.setHideActionText(true);
			button.setText(null);
		} else {
			button.setText(text);
		}
		Object tip = action.getValue(Action.SHORT_DESCRIPTION);
		button.setToolTipText(tip != null ? tip.toString() : text);
		button.setRequestFocusEnabled(false);
		button.setFocusable(false);
		button.putClientProperty("ActionBase.type", new Integer(type));
		buttons.put(action, button);
		add(button);
		return button;
	}

	/** The button of the action, or null. */
	public AbstractButton getButton(Action action) {
		return (AbstractButton) buttons.get(action);
	}

	/** The control (button or combo box) bound to the action, or null. */
	public JComponent findControl(Action action) {
		AbstractButton b = getButton(action);
		if (b != null) {
			return b;
		}
		Component[] items = getComponents();
		for (int i = 0; i < items.length; i++) {
			if (items[i] instanceof AbstractButton && ((AbstractButton) items[i]).getAction() == action) {
				return (JComponent) items[i];
			}
			if (items[i] instanceof JComboBox && ((JComboBox) items[i]).getAction() == action) {
				return (JComponent) items[i];
			}
		}
		return null;
	}

	/**
	 * The listener that keeps a button in step with its action: enabled state, selection of
	 * toggle actions, icon and tooltip.
	 */
	protected PropertyChangeListener createActionPropertyListener(AbstractButton button) {
		ButtonSync sync = new ButtonSync(button);
		Action action = button.getAction();
		if (action != null) {
			remember(action, sync);
		}
		return sync;
	}

	void remember(Action action, PropertyChangeListener listener) {
		synchronized (registrations) {
			List list = (List) registrations.get(this);
			if (list == null) {
				list = new ArrayList();
				registrations.put(this, list);
			}
			list.add(new Object[] { action, listener });
		}
	}

	private static class ButtonSync implements PropertyChangeListener {

		private final WeakReference buttonRef;

		ButtonSync(AbstractButton button) {
			this.buttonRef = new WeakReference(button);
		}

		public void propertyChange(PropertyChangeEvent e) {
			AbstractButton button = (AbstractButton) buttonRef.get();
			Action action = e.getSource() instanceof Action ? (Action) e.getSource() : null;
			if (button == null) {
				if (action != null) {
					action.removePropertyChangeListener(this);
				}
				return;
			}
			String name = e.getPropertyName();
			if ("enabled".equals(name)) {
				button.setEnabled(Boolean.TRUE.equals(e.getNewValue()));
			} else if (Action.SELECTED_KEY.equals(name) || "selected".equals(name)) {
				button.setSelected(Boolean.TRUE.equals(e.getNewValue()));
			} else if (Action.SMALL_ICON.equals(name)) {
				button.setIcon((Icon) e.getNewValue());
			} else if (Action.SHORT_DESCRIPTION.equals(name)) {
				button.setToolTipText(e.getNewValue() != null ? e.getNewValue().toString() : null);
			} else if (Action.NAME.equals(name)) {
				if (button.getIcon() == null) {
					button.setText(e.getNewValue() != null ? e.getNewValue().toString() : null);
				}
			}
			button.repaint();
		}
	}
}
