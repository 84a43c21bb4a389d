package com.tf.xcom.ccformat.dlgs;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * A panel that shows a message wrapped at word boundaries, optionally with an icon, sized to the
 * width of its parent. The caller adds it to the parent.
 */
public class MessagePanel extends JPanel {

	public static final byte ICON_NONE = -1;
	public static final byte ICON_ERROR = 0;
	public static final byte ICON_INFORMATION = 1;
	public static final byte ICON_WARNING = 2;
	public static final byte ICON_QUESTION = 3;

	private final Container owner;
	private final JTextArea text;
	private final JLabel iconLabel;

	/**
	 * @param owner the container the panel is shown in; its width limits the text width
	 * @param iconType ICON_NONE (-1), ICON_ERROR, ICON_INFORMATION, ICON_WARNING or ICON_QUESTION
	 * @param framed draw a line border around the message
	 */
	public MessagePanel(Container owner, byte iconType, boolean framed) {
		super(new BorderLayout(6, 0));
		this.owner = owner;
		setOpaque(false);
		text = new JTextArea();
		text.setEditable(false);
		text.setFocusable(false);
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		text.setOpaque(false);
		text.setBorder(null);
		text.setFont(UIManager.getFont("Label.font"));
		add(text, BorderLayout.CENTER);
		Icon icon = iconOf(iconType);
		if (icon != null) {
			iconLabel = new JLabel(icon);
			iconLabel.setVerticalAlignment(JLabel.TOP);
			add(iconLabel, BorderLayout.WEST);
		} else {
			iconLabel = null;
		}
		if (framed) {
			setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(UIManager
					.getColor("controlShadow") != null ? UIManager.getColor("controlShadow") : java.awt.Color.gray),
					BorderFactory.createEmptyBorder(4, 4, 4, 4)));
		}
	}

	private static Icon iconOf(byte type) {
		switch (type) {
			case ICON_ERROR:
				return UIManager.getIcon("OptionPane.errorIcon");
			case ICON_INFORMATION:
				return UIManager.getIcon("OptionPane.informationIcon");
			case ICON_WARNING:
				return UIManager.getIcon("OptionPane.warningIcon");
			case ICON_QUESTION:
				return UIManager.getIcon("OptionPane.questionIcon");
			default:
				return null;
		}
	}

	public void setMessage(String message) {
		text.setText(message == null ? "" : message);
		revalidate();
		repaint();
	}

	public String getMessage() {
		return text.getText();
	}

	public Dimension getPreferredSize() {
		if (isPreferredSizeSet()) {
			return super.getPreferredSize();
		}
		int width = owner != null && owner.getWidth() > 0 ? owner.getWidth() : 200;
		int iconWidth = iconLabel != null ? iconLabel.getPreferredSize().width + 6 : 0;
		int textWidth = Math.max(20, width - iconWidth - getInsets().left - getInsets().right);
		text.setSize(textWidth, Short.MAX_VALUE);
		Dimension t = text.getPreferredSize();
		int h = Math.max(t.height, iconLabel != null ? iconLabel.getPreferredSize().height : 0);
		return new Dimension(width, h + getInsets().top + getInsets().bottom);
	}
}
