package com.tf.calcview.control.text;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Pane laid over a text box while its text is edited: it holds the text component, which wraps
 * its lines at the pane's width.
 */
public class TextFlow extends JPanel {

	private final CaretTextComponent textComponent;

	public TextFlow() {
		this(new CaretTextComponent());
	}

	public TextFlow(CaretTextComponent textComponent) {
		super(new BorderLayout());
		this.textComponent = textComponent;
		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder());
		textComponent.setOpaque(false);
		textComponent.setPlainTextOnly(false);
		add(textComponent, BorderLayout.CENTER);
	}

	public CaretTextComponent getTextComponent() {
		return textComponent;
	}

	/** The height the text needs at the given width. */
	public int getTextHeight(int width) {
		textComponent.setSize(new Dimension(Math.max(1, width), Short.MAX_VALUE));
		return textComponent.getPreferredSize().height;
	}

	public void requestFocus() {
		textComponent.requestFocus();
	}

	public boolean requestFocusInWindow() {
		return textComponent.requestFocusInWindow();
	}
}
