/*
 * Runs on the event thread to request focus for the book view of the owner's window.
 */
package com.tf.calc.dlgs;

class FocusBookViewTask3 implements Runnable {

	private final AutoCorrectInitializer owner;

	FocusBookViewTask3(final AutoCorrectInitializer owner) {
		this.owner = owner;
	}

	public void run() {
		AutoCorrectInitializer.getFrame(owner).getBookView().requestFocus();
	}
}
