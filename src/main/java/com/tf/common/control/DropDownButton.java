/*
 * Split toolbar control with three parts: a CommonButton that performs the current action, an
 * arrow that opens a popup grid with one button per action, and a listener that ties the enabled
 * state to the default action. Picking a grid button hides the popup, makes that action current
 * (its icon moves to the main button) and performs it. The main button repeats the current action.
 * Actions are performed with this panel as the event source, and only while they are enabled.
 */
package com.tf.common.control;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * Split toolbar button over a set of actions: the main part performs the action chosen last
 * (the first one at the start) and shows its icon; the arrow opens a grid of all the actions.
 * The control is enabled while its default action is.
 */
public class DropDownButton extends JPanel {

	private final Action[] actions;

	private final CommonButton mainButton = new CommonButton();

	private final BasicArrowButton arrowButton = new BasicArrowButton(SwingConstants.SOUTH);

	private final JPopupMenu popup = new JPopupMenu();

	private Action currentAction;

	private Action defaultAction;

	/**
	 * setDefaultAction attaches this listener only to defaultAction and detaches it from the
	 * previous one first. On an "enabled" change it copies the default action's state to the whole
	 * control, whichever action fired.
	 */
	private final PropertyChangeListener enabledListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			if ("enabled".equals(evt.getPropertyName())) {
				setEnabled(defaultAction.isEnabled());
			}
		}
	};

	public DropDownButton(Action[] actions, int columns) {
		super(new BorderLayout());
		this.actions = actions;
		setOpaque(false);
		add(mainButton, BorderLayout.CENTER);
		add(arrowButton, BorderLayout.EAST);
		arrowButton.setFocusable(false);
		// The arrow is 11 pixels wide and as tall as the main button's preferred height, read
		// before select gives the main button its icon.
		arrowButton.setPreferredSize(new Dimension(11, mainButton.getPreferredSize().height));

		// The column count is raised to at least 1 because GridLayout rejects zero rows together
		// with zero columns. Rows grow as needed, so 7 actions in 3 columns give 3 rows.
		JPanel grid = new JPanel(new GridLayout(0, Math.max(1, columns), 1, 1));
		for (int i = 0; i < actions.length; i++) {
			final Action action = actions[i];
			CommonButton item = new CommonButton((Icon) action.getValue(Action.SMALL_ICON));
			item.setToolTipText((String) action.getValue(Action.SHORT_DESCRIPTION));
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					popup.setVisible(false);
					select(action);
					perform(action, e);
				}
			});
			grid.add(item);
		}
		popup.add(grid);

		mainButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (currentAction != null) {
					perform(currentAction, e);
				}
			}
		});
		arrowButton.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				// A disabled control ignores presses on the arrow; the popup opens just below the
				// panel's left edge.
				if (isEnabled()) {
					popup.show(DropDownButton.this, 0, getHeight());
				}
			}
		});
		if (actions.length > 0) {
			select(actions[0]);
		}
	}

	/** The action that governs the enabled state and the tooltip of the control. */
	public void setDefaultAction(Action action) {
		if (defaultAction != null) {
			defaultAction.removePropertyChangeListener(enabledListener);
		}
		defaultAction = action;
		if (action != null) {
			action.addPropertyChangeListener(enabledListener);
			setEnabled(action.isEnabled());
			Object tip = action.getValue(Action.SHORT_DESCRIPTION);
			// An existing tooltip is kept; only a control without one takes the action's
			// description.
			if (tip != null && getToolTipText() == null) {
				setToolTipText(tip.toString());
			}
		}
	}

	public Action getDefaultAction() {
		return defaultAction;
	}

	/** The action the main part performs. */
	public Action getCurrentAction() {
		return currentAction;
	}

	public Action[] getActions() {
		return actions;
	}

	public void setToolTipText(String text) {
		super.setToolTipText(text);
		mainButton.setToolTipText(text);
		arrowButton.setToolTipText(text);
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		mainButton.setEnabled(enabled);
		arrowButton.setEnabled(enabled);
	}

	public JPopupMenu getPopupMenu() {
		return popup;
	}

	void select(Action action) {
		currentAction = action;
		mainButton.setIcon((Icon) action.getValue(Action.SMALL_ICON));
	}

	void perform(Action action, ActionEvent e) {
		if (action.isEnabled()) {
			// The new event carries the action's own command together with the time and modifiers
			// of the click that caused it.
			action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
					(String) action.getValue(Action.ACTION_COMMAND_KEY), e.getWhen(), e.getModifiers()));
		}
	}
}
