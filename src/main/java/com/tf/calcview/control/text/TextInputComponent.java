package com.tf.calcview.control.text;

import javax.swing.text.Caret;

/**
 * A text component where formulas are typed, such as the formula bar. Reference keys (F4) treat
 * its text as a formula.
 */
public interface TextInputComponent {

	String getText();

	Caret getCaret();
}
