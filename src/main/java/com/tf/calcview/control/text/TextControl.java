package com.tf.calcview.control.text;

import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * A control that edits one value in place over a view (a sheet name on its tab, for example).
 * It holds the text component given to it and fills its bounds with it. An {@link EditorControl}
 * decides the bounds the control takes; a control that is a {@link KeyHandler} receives Tab.
 */
public class TextControl extends JComponent {

	private final JTextComponent textComponent;

	public TextControl(JTextComponent textComponent) {
		this.textComponent = textComponent != null ? textComponent : new JTextField();
		setLayout(null);
		add(this.textComponent);
		this.textComponent.setFocusTraversalKeysEnabled(false);
		this.textComponent.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_TAB && TextControl.this instanceof KeyHandler) {
					((KeyHandler) TextControl.this).handleKeyEvent(e);
					e.consume();
				}
			}
		});
	}

	public JTextComponent getTextComponent() {
		return textComponent;
	}

	/** The text component as a text field, or null when it is another kind. */
	public JTextField getTextField() {
		return textComponent instanceof JTextField ? (JTextField) textComponent : null;
	}

	public JTextComponent getEditor() {
		return textComponent;
	}

	/** The control that decides the bounds, or null to take the bounds as asked. */
	protected EditorControl getEditorControl() {
		return null;
	}

	public String getText() {
		return textComponent.getText();
	}

	public void setText(String text) {
		textComponent.setText(text);
	}

	/** The text as edited so far. */
	public String getEditText() {
		return textComponent.getText();
	}

	public void setBounds(int x, int y, int width, int height) {
		EditorControl control = getEditorControl();
		if (control != null) {
			Rectangle r = control.computeBounds(x, y, width, height);
			super.setBounds(r.x, r.y, r.width, r.height);
		} else {
			super.setBounds(x, y, width, height);
		}
	}

	public void doLayout() {
		textComponent.setBounds(0, 0, getWidth(), getHeight());
	}

	public void requestFocus() {
		textComponent.requestFocus();
	}

	public boolean requestFocusInWindow() {
		return textComponent.requestFocusInWindow();
	}

	public void setFont(java.awt.Font font) {
		super.setFont(font);
		if (textComponent != null) {
			textComponent.setFont(font);
		}
	}

	public java.awt.Dimension getPreferredSize() {
		return textComponent.getPreferredSize();
	}
}
