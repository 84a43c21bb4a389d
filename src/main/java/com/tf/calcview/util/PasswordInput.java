package com.tf.calcview.util;

/**
 * A dialog that asks for a password and keeps what was entered.
 */
public interface PasswordInput {

	void setEnteredPassword(String password);

	/** The password entered, or null. */
	String getEnteredPassword();

	/** Whether a password was entered (possibly empty). */
	boolean isPasswordEntered();
}
