/*
 * Builds a numeric spinner from a right-aligned text field and two arrow buttons, keeping value
 * clamped to the minimum–maximum range or marked blank. User input goes through spin (arrow
 * buttons, held arrows, arrow keys) and commitText (Enter, focus loss). Both clamp the value,
 * clear blank, redraw through updateText and fire listeners only on a real change. Setters called
 * by code change state without firing.
 */
package com.tf.common.control;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicArrowButton;

import com.tf.common.control.event.SpinChangeEvent;
import com.tf.common.control.event.SpinChangeListener;

/**
 * A number field with up and down arrows. The value stays between the minimum and the maximum;
 * the control can also be blank, for a selection whose cells have different values.
 * Listeners hear only about changes the user makes (arrows, arrow keys, typing), not about
 * values set by the program.
 */
public class TFSpinControl extends JPanel {

	/**
	 * May hold typed but uncommitted text; getValue, isBlank and spin commit it first so value
	 * matches what the user sees.
	 */
	private final JTextField field = new JTextField(4);

	private final BasicArrowButton upButton = new BasicArrowButton(SwingConstants.NORTH);

	private final BasicArrowButton downButton = new BasicArrowButton(SwingConstants.SOUTH);

	private final Vector listeners = new Vector();

	/**
	 * Keeps its last number even while blank, so spin and commitText report it as the old value.
	 */
	private double value;

	private double minimum = 0;

	private double maximum = 100;

	private double step = 1;

	private boolean blank;

	private Timer repeatTimer;

	public TFSpinControl() {
		this(0, 0, 100);
	}

	public TFSpinControl(double value, double minimum, double maximum) {
		super(new BorderLayout());
		this.minimum = minimum;
		this.maximum = maximum;
		this.value = clamp(value);

		field.setHorizontalAlignment(JTextField.RIGHT);
		add(field, BorderLayout.CENTER);
		JPanel arrows = new JPanel(new GridLayout(2, 1));
		arrows.add(upButton);
		arrows.add(downButton);
		arrows.setPreferredSize(new Dimension(16, 0));
		add(arrows, BorderLayout.EAST);
		setBorder(UIManager.getBorder("TextField.border"));
		field.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 2, 0, 2));
		upButton.setFocusable(false);
		downButton.setFocusable(false);

		installListeners();
		updateText();
	}

	private void installListeners() {
		upButton.addMouseListener(new RepeatListener(1));
		downButton.addMouseListener(new RepeatListener(-1));
		field.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_UP) {
					spin(1);
					e.consume();
				} else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
					spin(-1);
					e.consume();
				}
			}
		});
		field.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				commitText(true);
			}
		});
		field.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				commitText(true);
			}
		});
	}

	// ------------------------------------------------------------------ values

	public double getValue() {
		if (!blank) {
			// Commits typed text without firing, so a number typed but not yet confirmed by Enter
			// or focus loss is still returned.
			commitText(false);
		}
		return value;
	}

	/** Sets the value (limited to the range) and leaves the blank state; fires no event. */
	public void setValue(double newValue) {
		value = clamp(newValue);
		blank = false;
		updateText();
	}

	public double getMinimum() {
		return minimum;
	}

	public void setMinimum(double minimum) {
		this.minimum = minimum;
		// Raising maximum keeps minimum <= maximum; the current value is then clamped again, and a
		// blank control stays blank.
		if (this.maximum < minimum) {
			this.maximum = minimum;
		}
		setValueKeepBlank(value);
	}

	public double getMaximum() {
		return maximum;
	}

	public void setMaximum(double maximum) {
		this.maximum = maximum;
		if (this.minimum > maximum) {
			this.minimum = maximum;
		}
		setValueKeepBlank(value);
	}

	public double getStep() {
		return step;
	}

	public void setStep(double step) {
		this.step = step;
	}

	/** Whether the field shows no value. */
	public boolean isBlank() {
		// Typed text in a blank control is committed silently; a number makes it non-blank, while
		// non-numeric text keeps it blank and clears the field.
		if (blank && field.getText().trim().length() > 0) {
			commitText(false);
		}
		return blank;
	}

	public void setBlank(boolean blank) {
		this.blank = blank;
		updateText();
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		field.setEnabled(enabled);
		upButton.setEnabled(enabled);
		downButton.setEnabled(enabled);
	}

	public void requestFocus() {
		field.requestFocus();
	}

	// --------------------------------------------------------------- listeners

	public void addSpinChangeListener(SpinChangeListener listener) {
		// Adding the same listener twice has no effect.
		if (!listeners.contains(listener)) {
			listeners.addElement(listener);
		}
	}

	public void removeSpinChangeListener(SpinChangeListener listener) {
		listeners.removeElement(listener);
	}

	protected void fireSpinChanged(double oldValue, double newValue) {
		// Dispatch runs over a copy, so a listener that adds or removes listeners inside
		// onSpinChanged does not disturb this loop.
		Vector list = (Vector) listeners.clone();
		SpinChangeEvent event = new SpinChangeEvent(this, oldValue, newValue);
		for (int i = 0; i < list.size(); i++) {
			((SpinChangeListener) list.elementAt(i)).onSpinChanged(event);
		}
	}

	// ---------------------------------------------------------------- internals

	/** A step up (+1) or down (-1) made by the user. */
	void spin(int direction) {
		if (!isEnabled()) {
			return;
		}
		// Pending typed text becomes the base first, committed without its own event, so one step
		// gives one event.
		commitText(false);
		double old = value;
		// From blank, both directions land on minimum: with minimum 0 and step 1, up gives -1 + 1
		// = 0 and down gives 0 - 1 = -1, clamped to 0.
		double base = blank ? (direction > 0 ? minimum - step : minimum) : old;
		double next = clamp(base + direction * step);
		boolean wasBlank = blank;
		value = next;
		blank = false;
		updateText();
		// Leaving the blank state counts as a change even when the number is the same; a step
		// stopped at a bound fires nothing.
		if (wasBlank || next != old) {
			fireSpinChanged(old, next);
		}
	}

	/**
	 * Takes the typed text as the value; text that is no number restores the old value. With
	 * fire set, a change is reported to the listeners as a change made by the user.
	 */
	void commitText(boolean fire) {
		String text = field.getText().trim();
		// Empty text never makes the control blank; it restores the displayed value, or leaves a
		// blank control as it is.
		if (text.length() == 0) {
			if (!blank) {
				updateText();
			}
			return;
		}
		double typed;
		try {
			typed = Double.parseDouble(text);
		} catch (NumberFormatException e) {
			updateText();
			return;
		}
		double old = value;
		boolean wasBlank = blank;
		value = clamp(typed);
		blank = false;
		updateText();
		if (fire && (wasBlank || value != old)) {
			fireSpinChanged(old, value);
		}
	}

	private void setValueKeepBlank(double v) {
		value = clamp(v);
		updateText();
	}

	private double clamp(double v) {
		if (v < minimum) {
			return minimum;
		}
		if (v > maximum) {
			return maximum;
		}
		return v;
	}

	private void updateText() {
		if (blank) {
			field.setText("");
		} else if (value == Math.rint(value) && Math.abs(value) < 1e15) {
			// Whole numbers below 1e15 in size drop the decimal part, 3.0 shows as "3"; others use
			// Double.toString, 2.5 as "2.5".
			field.setText(Long.toString((long) value));
		} else {
			field.setText(Double.toString(value));
		}
	}

	/** Steps while an arrow is held down. */
	class RepeatListener extends MouseAdapter implements ActionListener {
		private final int direction;

		RepeatListener(int direction) {
			this.direction = direction;
		}

		public void mousePressed(MouseEvent e) {
			if (!isEnabled() || !javax.swing.SwingUtilities.isLeftMouseButton(e)) {
				return;
			}
			spin(direction);
			// Any earlier timer is stopped before a new one replaces it, so two cannot run at
			// once.
			stopTimer();
			repeatTimer = new Timer(60, this);
			// After the single step on press, repeats start 400 ms later and then come every 60 ms
			// until release or exit.
			repeatTimer.setInitialDelay(400);
			repeatTimer.start();
		}

		public void mouseReleased(MouseEvent e) {
			stopTimer();
		}

		public void mouseExited(MouseEvent e) {
			stopTimer();
		}

		public void actionPerformed(ActionEvent e) {
			spin(direction);
		}
	}

	void stopTimer() {
		if (repeatTimer != null) {
			repeatTimer.stop();
			repeatTimer = null;
		}
	}
}
