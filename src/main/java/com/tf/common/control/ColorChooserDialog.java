package com.tf.common.control;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Modal dialog for picking any colour. The result is JOptionPane.OK_OPTION when a colour was
 * chosen, CANCEL_OPTION otherwise.
 */
public class ColorChooserDialog {

	private final JColorChooser chooser;

	private int result = JOptionPane.CANCEL_OPTION;

	private Color color;

	ColorChooserDialog(Color initial) {
		chooser = new JColorChooser(initial != null ? initial : Color.white);
		color = initial;
	}

	/** Shows the dialog over the parent, starting from the given colour, and waits for it. */
	public static ColorChooserDialog showDialog(Component parent, Color initial) {
		final ColorChooserDialog dialog = new ColorChooserDialog(initial);
		String title = UIManager.getString("ColorChooser.title");
		if (title == null) {
			title = "Colors";
		}
		JDialog window = JColorChooser.createDialog(parent, title, true, dialog.chooser, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.result = JOptionPane.OK_OPTION;
				dialog.color = dialog.chooser.getColor();
			}
		}, null);
		window.setVisible(true);
		window.dispose();
		return dialog;
	}

	public int getResult() {
		return result;
	}

	/** The chosen colour; the starting colour when the dialog was cancelled. */
	public Color getColor() {
		return color;
	}
}
