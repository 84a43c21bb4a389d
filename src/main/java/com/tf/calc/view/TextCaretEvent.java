package com.tf.calc.view;

import com.tf.calcview.control.text.CaretTextComponent;

import javax.swing.event.CaretEvent;

/**
 * A CaretEvent that reports the caret of a text component.
 *
 */
class TextCaretEvent extends CaretEvent {
	
	private final CellTextEditor owner;
	private final CaretTextComponent caretSource;
	
	/**
	 * Create a CaretEvent for a text component.
	 * @param view the given CellTextEditor for the event
	 * @param source the source object
	 * @param caretSource the caret source component
	 */
	TextCaretEvent(CellTextEditor view, Object source, CaretTextComponent caretSource) {
		super(source);
		this.owner = view;
		this.caretSource = caretSource;
	}
	
	/**
	 * @see javax.swing.event.CaretEvent#getDot()
	 */
	public int getDot() {
		// Dot and mark are read from the caret at call time, not when the event was created.
		return caretSource.getCaret().getDot();
	}
	
	/**
	 * @see javax.swing.event.CaretEvent#getMark()
	 */
	public int getMark() {
		return caretSource.getCaret().getMark();
	}
}
