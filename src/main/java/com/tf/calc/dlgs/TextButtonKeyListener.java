package com.tf.calc.dlgs;

import com.tf.xcom.ccformat.dlgs.TFTextButton;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * Applies the editor text on Enter or Escape in a text button and
 * notifies the dialog when a key changed the editor text.
 */
class TextButtonKeyListener implements KeyListener {
	private final FunctionArgumentsDialog owner;
	
	TextButtonKeyListener(FunctionArgumentsDialog owner) {
		this.owner = owner;
	}
	
	private String previousText;
	
	/** Caches the current editor text */
	public void keyPressed(KeyEvent e) {
		if (e.getSource() instanceof TFTextButton) {
			int keyCode = e.getKeyCode();
			// Enter or Escape applies the editor text before it is cached below.
			if (keyCode == KeyEvent.VK_ENTER || keyCode == KeyEvent.VK_ESCAPE) {
				owner.applyEditorText();
			}
		}
		// Cached after any apply, so keyReleased only reports changes the key itself made.
		previousText = owner.currentEditorText();
	}

	public void keyTyped(KeyEvent e) {
	}

	/** Notifies the dialog if the key changed the editor text. */
	public void keyReleased(KeyEvent e) {
		if (previousText != null && !previousText.equals(owner.currentEditorText())) {
			owner.updateFormulaPrefix();
		}
	}
}
