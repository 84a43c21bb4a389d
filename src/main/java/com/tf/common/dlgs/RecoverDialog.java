/*
 * Modal dialog that lists the full paths of documents for the user to recover. setFileNames fills
 * the list and selects every entry. The Open button, Enter and a double-click all go through
 * fireOpen, which passes an ActionEvent whose source is this dialog to the open listener; the
 * listener then reads getSelectedFiles. When a listener is set and a row is selected, fireOpen
 * does not close the dialog. Close, Escape and the close box dispose it without calling the
 * listener.
 */
package com.tf.common.dlgs;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Offers the files saved automatically before the program ended unexpectedly. The user selects
 * some of them and presses Open; the open listener then reads getSelectedFiles. Close (or the
 * window's close box) dismisses the dialog without opening anything.
 */
public class RecoverDialog extends JDialog {

	/**
	 * Holds the same entries, in the same order, as the list, so list indices map straight into
	 * it.
	 */
	private String[] fileNames = new String[0];

	private final JList list = new JList();

	private final JButton openButton = new JButton("Open");

	private final JButton closeButton = new JButton(getText("OptionPane.cancelButtonText", "Cancel"));

	private ActionListener openListener;

	public RecoverDialog(Frame owner) {
		super(owner, "Document Recovery", true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		buildContent();
	}

	/** The full paths of the files to offer. */
	public void setFileNames(String[] names) {
		// Copies the caller's array so that later changes to it do not alter the list; null
		// becomes an empty list.
		fileNames = names != null ? names.clone() : new String[0];
		list.setListData(fileNames);
		if (fileNames.length > 0) {
			// Selects every entry, so pressing Open at once recovers them all.
			list.setSelectionInterval(0, fileNames.length - 1);
		}
		updateButtons();
	}

	/** The listener told when the user presses Open. */
	public void setOpenListener(ActionListener listener) {
		this.openListener = listener;
	}

	/** The paths the user selected, in the order of the list. */
	public String[] getSelectedFiles() {
		// The list returns the indices in ascending order, so the result follows the list order.
		int[] indices = list.getSelectedIndices();
		String[] selected = new String[indices.length];
		for (int i = 0; i < indices.length; i++) {
			selected[i] = fileNames[indices[i]];
		}
		return selected;
	}

	private void buildContent() {
		JPanel content = new JPanel(new BorderLayout(0, 8));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.add(new JLabel("<html>The program ended before these documents were closed.<br>"
				+ "Select the documents to recover and press Open.</html>"), BorderLayout.NORTH);

		list.setName("recover");
		openButton.setName("open");
		closeButton.setName("close");
		// Allows any set of rows, including non-adjacent ones, to be selected.
		list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		list.setVisibleRowCount(8);
		list.setCellRenderer(new FileRenderer());
		list.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				updateButtons();
			}
		});
		list.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// The first click of a double-click has already selected the row, so the check
				// normally passes; a double-click on empty space with nothing selected does
				// nothing.
				if (e.getClickCount() == 2 && list.getSelectedIndex() >= 0) {
					fireOpen();
				}
			}
		});
		JScrollPane scroll = new JScrollPane(list);
		scroll.setPreferredSize(new java.awt.Dimension(420, 180));
		content.add(scroll, BorderLayout.CENTER);

		openButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fireOpen();
			}
		});
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));
		buttons.add(openButton);
		buttons.add(closeButton);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		// Enter presses Open; Escape, below, closes like Close.
		getRootPane().setDefaultButton(openButton);
		getRootPane().registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		}, KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		// The list is still empty here, so Open starts out disabled until files are set.
		updateButtons();
	}

	void fireOpen() {
		// With no listener, or nothing selected, opening just closes the dialog.
		if (openListener == null || list.getSelectedIndex() < 0) {
			dispose();
			return;
		}
		openListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "open"));
	}

	void updateButtons() {
		// Open is enabled only while at least one row is selected.
		openButton.setEnabled(list.getSelectedIndex() >= 0);
	}

	static String getText(String key, String fallback) {
		Object text = UIManager.get(key);
		return text instanceof String ? (String) text : fallback;
	}

	/** Shows a file as its name followed by the time it was saved. */
	static class FileRenderer extends DefaultListCellRenderer {
		/**
		 * The value is a full path. The cell shows only the file name, with the file's
		 * last-modified time added when it still exists as a file, and the tooltip shows the full
		 * path. The superclass is given the shortened label so that it applies the selection
		 * colors.
		 */
		public java.awt.Component getListCellRendererComponent(JList list, Object value, int index,
				boolean isSelected, boolean cellHasFocus) {
			String text = value != null ? value.toString() : "";
			File f = new File(text);
			String label = f.getName();
			if (f.isFile()) {
				label += "   (" + DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT)
						.format(new Date(f.lastModified())) + ")";
			}
			super.getListCellRendererComponent(list, label, index, isSelected, cellHasFocus);
			setToolTipText(text);
			return this;
		}
	}
}
