/*
 * Lays out a dialog with three part check boxes, a password field, and OK and Cancel buttons that
 * report to the dialog itself. On OK it takes the protection object of the window's document and
 * asks for a non-empty password a second time. It then stores the chosen parts as bit flags
 * together with the password and turns protection on. Finally it locks the drawing view when
 * objects are protected, refreshes the UI and repaints the book view.
 */
package com.tf.calc.dlgs;

import com.tf.calc.CalcWindow;
import com.tf.calcview.dlgs.BaseDialog;
import com.tf.calcview.ui.UiUpdater;
import com.tf.ccdoc.SheetProtection;
import com.tf.common.control.MessageBox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Protects the active sheet: the parts to protect (contents, objects, scenarios) and an optional
 * password, which is asked a second time before it is set.
 */
public class SheetProtectionDialog extends BaseDialog {

	// Assigned in createControls, which the base constructor calls: no initializers here.
	private JCheckBox contentsCheck;
	private JCheckBox objectsCheck;
	private JCheckBox scenariosCheck;
	private JPasswordField passwordField;

	/**
	 * Set only after super returns, so it is read only by methods that run after construction
	 * (onOk, confirmPassword, getProtection).
	 */
	private CalcWindow calcApp;

	public SheetProtectionDialog(CalcWindow calcApp, boolean modal) {
		super(calcApp, modal);
		this.calcApp = calcApp;
		setTitle("Protect Sheet");
		setResizable(false);
	}

	protected void createControls() {
		contentsCheck = new JCheckBox("Contents", true);
		objectsCheck = new JCheckBox("Objects", true);
		scenariosCheck = new JCheckBox("Scenarios", true);
		passwordField = new JPasswordField(16);

		JPanel parts = new JPanel(new GridLayout(3, 1));
		parts.setBorder(BorderFactory.createTitledBorder("Protect worksheet for"));
		parts.add(contentsCheck);
		parts.add(objectsCheck);
		parts.add(scenariosCheck);

		JPanel password = new JPanel(new BorderLayout(0, 4));
		password.add(new JLabel("Password (optional):"), BorderLayout.NORTH);
		password.add(passwordField, BorderLayout.CENTER);

		JPanel center = new JPanel(new BorderLayout(0, 8));
		center.setBorder(BorderFactory.createEmptyBorder(8, 8, 0, 8));
		center.add(password, BorderLayout.NORTH);
		center.add(parts, BorderLayout.CENTER);

		okButton = new JButton("OK");
		cancelButton = new JButton("Cancel");
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(center, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		defaultButton = okButton;
		getRootPane().setDefaultButton(okButton);
	}

	protected void registerListeners() {
		// The dialog itself handles the keys typed in the password field.
		passwordField.addKeyListener(this);
		addWindowListener(new FocusOnOpenListener(this));
	}

	protected void onOk() {
		SheetProtection protection = getProtection();
		// Without a window or document there is nothing to protect, so the dialog just closes and
		// nothing changes.
		if (protection == null) {
			dispose();
			return;
		}
		char[] chars = passwordField.getPassword();
		String password = new String(chars);
		// An empty password skips the confirmation; a cancelled or mismatched confirmation keeps
		// this dialog open with the focus back in the field.
		if (password.length() > 0 && !confirmPassword(password)) {
			passwordField.requestFocus();
			return;
		}

		// Each checked box adds its flag; for example, Contents and Scenarios checked give
		// CONTENTS | SCENARIOS with the OBJECTS bit clear.
		int protectedParts = 0;
		if (contentsCheck.isSelected()) {
			protectedParts |= SheetProtection.CONTENTS;
		}
		if (objectsCheck.isSelected()) {
			protectedParts |= SheetProtection.OBJECTS;
		}
		if (scenariosCheck.isSelected()) {
			protectedParts |= SheetProtection.SCENARIOS;
		}
		protection.setProtectedParts(protectedParts);
		// When no password was typed, the empty string is stored.
		protection.setPassword(password, false);
		protection.setProtected(true);

		// Objects stay editable in the drawing view unless Objects was checked.
		if (objectsCheck.isSelected() && calcApp.getDrawingView() != null) {
			calcApp.getDrawingView().setEditable(false);
		}
		if (UiUpdater.current != null) {
			UiUpdater.current.refresh();
		}
		dispose();
		if (calcApp.getBookView() != null) {
			calcApp.getBookView().repaint();
		}
	}

	protected void onCancel() {
		dispose();
	}

	/** Asks for the password again; false (after a message) when it is not the same. */
	private boolean confirmPassword(String password) {
		ConfirmPasswordDialog confirm = new ConfirmPasswordDialog(calcApp, true);
		confirm.pack();
		confirm.setLocationRelativeTo(this);
		confirm.setVisible(true);
		if (!confirm.isConfirmed()) {
			return false;
		}
		char[] again = confirm.getPassword();
		// A null answer from the confirmation dialog counts as a mismatch.
		if (again == null || !password.equals(new String(again))) {
			MessageBox.showMessage((Component) calcApp,
					"The confirmation password is not identical.", calcApp.getApplicationName(), 2);
			return false;
		}
		return true;
	}

	private SheetProtection getProtection() {
		if (calcApp == null || calcApp.getDocument2() == null) {
			return null;
		}
		return calcApp.getDocument2().getProtection();
	}

	/**
	 * Gives package code access to the password field of a dialog.
	 */
	static JPasswordField getPasswordField(SheetProtectionDialog dialog) {
		return dialog.passwordField;
	}
}
