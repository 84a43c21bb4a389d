package com.tf.common.control;

import java.awt.Component;

import javax.swing.JOptionPane;

import com.tf.common.manager.ResourceManager;

/**
 * Message, confirmation and option boxes over JOptionPane.
 * <p>
 * The int arguments are the JOptionPane codes: the message type of a message box
 * (0 error, 1 information, 2 warning, 3 question, -1 plain) and the option type of a
 * question (0 yes/no, 1 yes/no/cancel, 2 ok/cancel). Every question returns the
 * JOptionPane answer: 0 for the first button (yes/ok), 1 for no, 2 for cancel and
 * -1 when the box is closed without an answer.
 */
public class MessageBox {

	private MessageBox() {
	}

	// ----------------------------------------------------------------- messages

	public static void showMessage(Component parent, String message) {
		showMessage(parent, message, getDefaultTitle(), JOptionPane.INFORMATION_MESSAGE);
	}

	public static void showMessage(Component parent, String message, String title, int messageType) {
		JOptionPane.showMessageDialog(parent, message, title, checkMessageType(messageType, JOptionPane.INFORMATION_MESSAGE));
	}

	public static void showMessageDialog(Component parent, String message, String title, int messageType) {
		showMessage(parent, message, title, messageType);
	}

	public static void show(Component parent, String message, String title, int messageType) {
		showMessage(parent, message, title, messageType);
	}

	public static void showWarning(Component parent, String message) {
		showMessage(parent, message, getDefaultTitle(), JOptionPane.WARNING_MESSAGE);
	}

	public static void showWarning(Component parent, String message, String title, int messageType) {
		showMessage(parent, message, title, messageType);
	}

	public static void showErrorMessage(Component parent, String message) {
		showMessage(parent, message, getDefaultTitle(), JOptionPane.ERROR_MESSAGE);
	}

	// ---------------------------------------------------------------- questions

	/** A question with the given option type and a question icon. */
	public static int showConfirm(Component parent, String message, String title, int optionType) {
		return showConfirm(parent, message, title, optionType, JOptionPane.QUESTION_MESSAGE);
	}

	public static int showConfirm(Component parent, String message, String title, int optionType, int messageType) {
		return JOptionPane.showConfirmDialog(parent, message, title, checkOptionType(optionType),
				checkMessageType(messageType, JOptionPane.QUESTION_MESSAGE));
	}

	/** A question with the given option type and a warning icon. */
	public static int showConfirmDialog(Component parent, String message, String title, int optionType) {
		return showConfirm(parent, message, title, optionType, JOptionPane.WARNING_MESSAGE);
	}

	public static int showConfirmDialog(Component parent, String message, String title, int optionType, int messageType) {
		return showConfirm(parent, message, title, optionType, messageType);
	}

	/** A warning with the given option type. */
	public static int showWarningConfirm(Component parent, String message, String title, int optionType) {
		return showConfirm(parent, message, title, optionType, JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * An OK/Cancel warning whose default button is the given one (0 = OK, 1 = Cancel).
	 * Returns 0 for OK, 2 for Cancel and -1 when closed.
	 */
	public static int confirm(Component parent, String message, String title, int defaultButton) {
		String ok = getText("OptionPane.okButtonText", "OK");
		String cancel = getText("OptionPane.cancelButtonText", "Cancel");
		Object[] options = new Object[] { ok, cancel };
		Object initial = options[defaultButton == 1 ? 1 : 0];
		int answer = JOptionPane.showOptionDialog(parent, message, title, JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.WARNING_MESSAGE, null, options, initial);
		if (answer == 1) {
			return JOptionPane.CANCEL_OPTION;
		}
		return answer;
	}

	/** A question with the given option type and no other choice of buttons (Yes/No/Cancel for 1). */
	public static int showOptionDialog(Component parent, String message, String title, int optionType) {
		return JOptionPane.showOptionDialog(parent, message, title, checkOptionType(optionType),
				JOptionPane.WARNING_MESSAGE, null, null, null);
	}

	/**
	 * A choice between going on (0), taking another way (1) and cancelling (2), shown as
	 * Yes/No/Cancel for option type 1 and Yes/No for option type 0.
	 */
	public static int askChoice(Component parent, String message, String title, int optionType) {
		return showConfirm(parent, message, title, optionType, JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * A Yes/No/Cancel question; defaultButton is the index of the button that has the focus
	 * (0 yes, 1 no, 2 cancel) and messageType the icon.
	 */
	public static int askYesNoCancel(Component parent, String message, String title, int defaultButton, int messageType) {
		String yes = getText("OptionPane.yesButtonText", "Yes");
		String no = getText("OptionPane.noButtonText", "No");
		String cancel = getText("OptionPane.cancelButtonText", "Cancel");
		Object[] options = new Object[] { yes, no, cancel };
		Object initial = options[defaultButton >= 0 && defaultButton < 3 ? defaultButton : 0];
		return JOptionPane.showOptionDialog(parent, message, title, JOptionPane.YES_NO_CANCEL_OPTION,
				checkMessageType(messageType, JOptionPane.QUESTION_MESSAGE), null, options, initial);
	}

	// ------------------------------------------------------------------ helpers

	private static int checkMessageType(int type, int fallback) {
		switch (type) {
		case JOptionPane.ERROR_MESSAGE:
		case JOptionPane.INFORMATION_MESSAGE:
		case JOptionPane.WARNING_MESSAGE:
		case JOptionPane.QUESTION_MESSAGE:
		case JOptionPane.PLAIN_MESSAGE:
			return type;
		default:
			return fallback;
		}
	}

	private static int checkOptionType(int type) {
		switch (type) {
		case JOptionPane.YES_NO_OPTION:
		case JOptionPane.YES_NO_CANCEL_OPTION:
		case JOptionPane.OK_CANCEL_OPTION:
			return type;
		default:
			return JOptionPane.YES_NO_OPTION;
		}
	}

	private static String getText(String key, String fallback) {
		Object text = javax.swing.UIManager.get(key);
		return text instanceof String ? (String) text : fallback;
	}

	/** The application name, the title of boxes shown without one. */
	private static String getDefaultTitle() {
		String title = ResourceManager.getString("@@TFCALC@@");
		if (title == null || title.length() == 0) {
			title = getText("OptionPane.messageDialogTitle", "Message");
		}
		return title;
	}
}
