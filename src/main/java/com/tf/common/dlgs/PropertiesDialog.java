/*
 * Holds a document's properties and shows them as a modal three-tab dialog. The Summary fields are
 * text components that live as long as this object, so setters and getters read and write their
 * text directly. The statistics values and the file path are copied into read-only fields only
 * when show() builds the pages, so they must be set before show() is called. After show() returns,
 * isConfirmed tells whether OK closed the dialog, and the getters return what the user typed.
 */
package com.tf.common.dlgs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The document properties form: a General page about the file, a Summary page with the
 * editable fields (title, subject, author, manager, company, category, keywords, comments) and
 * a Statistics page (dates, revision, program, template). The caller fills it, shows it and,
 * when isConfirmed, reads the fields back.
 */
public class PropertiesDialog {

	/**
	 * The page constants are tab indices and must follow the order in which show() adds the tabs.
	 */
	public static final int GENERAL_PAGE = 0;

	public static final int SUMMARY_PAGE = 1;

	public static final int STATISTICS_PAGE = 2;

	private final Component parent;

	private final String path;

	private final int firstPage;

	/**
	 * These components are created once and placed into new Form panels on each show(), so their
	 * text carries over from one showing to the next.
	 */
	private final JTextField titleField = new JTextField(28);

	private final JTextField subjectField = new JTextField(28);

	private final JTextField authorField = new JTextField(28);

	private final JTextField managerField = new JTextField(28);

	private final JTextField companyField = new JTextField(28);

	private final JTextField categoryField = new JTextField(28);

	private final JTextField keywordsField = new JTextField(28);

	private final JTextArea commentsArea = new JTextArea(4, 28);

	/**
	 * These values are read only by createStatisticsPage while show() runs; a later change does
	 * not reach a dialog that is already open.
	 */
	private Date createDate;

	private Date modifyDate;

	private Date lastPrinted;

	/**
	 * Any negative value means no revision and is shown as an empty field; -1 is the starting
	 * value.
	 */
	private int revision = -1;

	private String programName;

	private String template;

	/**
	 * Set to true only by the OK button and cleared at the start of every show().
	 */
	private boolean confirmed;

	/**
	 * @param parent    the component the dialog is shown over
	 * @param path      the path of the document's file, or null for a document never saved
	 * @param firstPage the page shown first (GENERAL_PAGE, SUMMARY_PAGE or STATISTICS_PAGE)
	 */
	public PropertiesDialog(Component parent, String path, int firstPage) {
		this.parent = parent;
		this.path = path;
		this.firstPage = firstPage;
		// Wraps long comments at word boundaries inside the fixed 28-column area instead of
		// scrolling sideways.
		commentsArea.setLineWrap(true);
		commentsArea.setWrapStyleWord(true);
	}

	// ------------------------------------------------------------ summary

	public void setTitle(String title) {
		titleField.setText(title);
	}

	public String getTitle() {
		return titleField.getText();
	}

	public void setSubject(String subject) {
		subjectField.setText(subject);
	}

	public String getSubject() {
		return subjectField.getText();
	}

	public void setAuthor(String author) {
		authorField.setText(author);
	}

	public String getAuthor() {
		return authorField.getText();
	}

	public void setManager(String manager) {
		managerField.setText(manager);
	}

	public String getManager() {
		return managerField.getText();
	}

	public void setCompany(String company) {
		companyField.setText(company);
	}

	public String getCompany() {
		return companyField.getText();
	}

	public void setCategory(String category) {
		categoryField.setText(category);
	}

	public String getCategory() {
		return categoryField.getText();
	}

	public void setKeywords(String keywords) {
		keywordsField.setText(keywords);
	}

	public String getKeywords() {
		return keywordsField.getText();
	}

	public void setComments(String comments) {
		commentsArea.setText(comments);
	}

	public String getComments() {
		return commentsArea.getText();
	}

	// --------------------------------------------------------- statistics

	public void setCreateDate(Date date) {
		this.createDate = date;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setModifyDate(Date date) {
		this.modifyDate = date;
	}

	public void setLastPrinted(Date date) {
		this.lastPrinted = date;
	}

	public void setRevision(int revision) {
		this.revision = revision;
	}

	public void setProgramName(String name) {
		this.programName = name;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	/** Whether the dialog was closed with OK. */
	public boolean isConfirmed() {
		return confirmed;
	}

	/** Shows the modal dialog and waits until it is closed. */
	public void show() {
		// Clears the result of an earlier showing, so closing with Cancel, Escape or the close box
		// leaves it false.
		confirmed = false;
		// Uses the parent itself when it is a window, otherwise the window that contains it; with
		// a null parent the dialog has no owner.
		Window owner = parent instanceof Window ? (Window) parent
				: parent != null ? SwingUtilities.getWindowAncestor(parent) : null;
		// The dialog is modal, so setVisible(true) at the end blocks until one of the close paths
		// disposes it.
		final JDialog dialog = new JDialog(owner, getDialogTitle(), JDialog.DEFAULT_MODALITY_TYPE);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab("General", createGeneralPage());
		tabs.addTab("Summary", createSummaryPage());
		tabs.addTab("Statistics", createStatisticsPage());
		// Out-of-range values are ignored and leave the first tab, General, selected.
		if (firstPage >= 0 && firstPage < tabs.getTabCount()) {
			tabs.setSelectedIndex(firstPage);
		}

		// Button labels come from the look and feel when it supplies them, with English text as
		// the fallback.
		JButton ok = new JButton(getText("OptionPane.okButtonText", "OK"));
		JButton cancel = new JButton(getText("OptionPane.cancelButtonText", "Cancel"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Set before dispose so that the caller, which resumes when the modal dialog
				// closes, sees true.
				confirmed = true;
				dialog.dispose();
			}
		});
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);

		JPanel content = new JPanel(new BorderLayout(0, 6));
		content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		content.add(tabs, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		dialog.setContentPane(content);
		// Enter presses OK.
		dialog.getRootPane().setDefaultButton(ok);
		// Escape closes the dialog like Cancel and leaves confirmed false.
		dialog.getRootPane().registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		}, javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		// Packing first gives the dialog its final size so that setLocationRelativeTo can center
		// it over the parent.
		dialog.pack();
		dialog.setResizable(false);
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
	}

	// -------------------------------------------------------------- pages

	private JPanel createGeneralPage() {
		Form form = new Form();
		// A null or empty path both mean an unsaved document, and every field on this page is then
		// empty.
		File file = path != null && path.length() > 0 ? new File(path) : null;
		form.addValue("Name:", file != null ? file.getName() : "");
		form.addValue("Type:", getTypeName(file));
		String location = "";
		// The parent is taken from the absolute path, so a relative path still shows a folder; a
		// root path has no parent and leaves Location empty.
		if (file != null && file.getAbsoluteFile().getParent() != null) {
			location = file.getAbsoluteFile().getParent();
		}
		form.addValue("Location:", location);
		// Size, modification time and attributes are filled only for an existing regular file; a
		// missing file or a directory leaves them empty.
		boolean exists = file != null && file.isFile();
		form.addValue("Size:", exists ? formatSize(file.length()) : "");
		form.addValue("Modified:", exists ? formatDate(new Date(file.lastModified())) : "");
		form.addValue("Attributes:", exists && !file.canWrite() ? "Read-only" : "");
		return form.finish();
	}

	private JPanel createSummaryPage() {
		Form form = new Form();
		form.addField("Title:", titleField);
		form.addField("Subject:", subjectField);
		form.addField("Author:", authorField);
		form.addField("Manager:", managerField);
		form.addField("Company:", companyField);
		form.addField("Category:", categoryField);
		form.addField("Keywords:", keywordsField);
		form.addField("Comments:", new JScrollPane(commentsArea));
		return form.finish();
	}

	private JPanel createStatisticsPage() {
		Form form = new Form();
		form.addValue("Created:", formatDate(createDate));
		form.addValue("Modified:", formatDate(modifyDate));
		form.addValue("Printed:", formatDate(lastPrinted));
		// A negative revision is shown as an empty field.
		form.addValue("Revision number:", revision >= 0 ? Integer.toString(revision) : "");
		form.addValue("Program name:", programName != null ? programName : "");
		form.addValue("Template:", template != null ? template : "");
		return form.finish();
	}

	private String getDialogTitle() {
		// For "/docs/report.doc" the title is "report.doc Properties"; without a path it is just
		// "Properties".
		String name = path != null && path.length() > 0 ? new File(path).getName() : null;
		return name != null ? name + " Properties" : "Properties";
	}

	/**
	 * Upper-cases the text after the last dot: "report.doc" gives "DOC File" and "a.tar.gz" gives
	 * "GZ File". A name without a dot gives "File", and a null file gives an empty string.
	 */
	static String getTypeName(File file) {
		if (file == null) {
			return "";
		}
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		if (dot < 0) {
			return "File";
		}
		return name.substring(dot + 1).toUpperCase() + " File";
	}

	/**
	 * Below 1024 the size is shown in bytes. Above that, KB is rounded up: 1025 bytes gives (1025
	 * + 1023) / 1024 = 2, shown as "2 KB (1,025 bytes)". Digits are grouped by the default locale.
	 */
	static String formatSize(long bytes) {
		NumberFormat nf = NumberFormat.getIntegerInstance();
		if (bytes < 1024) {
			return nf.format(bytes) + " bytes";
		}
		return nf.format((bytes + 1023) / 1024) + " KB (" + nf.format(bytes) + " bytes)";
	}

	/**
	 * Long date and short time in the default locale; null gives an empty string, so an unset date
	 * shows as an empty field.
	 */
	static String formatDate(Date date) {
		if (date == null) {
			return "";
		}
		return DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT).format(date);
	}

	/**
	 * Uses the UIManager value only when it is a String, otherwise the fallback.
	 */
	static String getText(String key, String fallback) {
		Object text = UIManager.get(key);
		return text instanceof String ? (String) text : fallback;
	}

	/** Two columns of labels and fields. */
	static class Form {
		private final JPanel panel = new JPanel(new GridBagLayout());

		private int row;

		Form() {
			panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		}

		/**
		 * A read-only, borderless, transparent text field shows the value as plain text, but the
		 * user can still select and copy it.
		 */
		void addValue(String label, String value) {
			JTextField field = new JTextField(value, 28);
			field.setEditable(false);
			field.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
			field.setOpaque(false);
			addField(label, field);
		}

		void addField(String label, JComponent field) {
			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = row;
			// Anchoring the label to the top left keeps it level with the first line of a tall
			// field such as the comments area.
			c.anchor = GridBagConstraints.NORTHWEST;
			c.insets = new Insets(3, 0, 3, 8);
			JLabel l = new JLabel(label);
			// Links the label to its field for accessibility and mnemonic focus.
			l.setLabelFor(field);
			panel.add(l, c);
			c = new GridBagConstraints();
			c.gridx = 1;
			c.gridy = row;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(3, 0, 3, 0);
			panel.add(field, c);
			row++;
		}

		/**
		 * An empty label with all the vertical weight fills the space below the last row, so rows
		 * stay at the top when tabs have different heights; call it once, after the last row.
		 */
		JPanel finish() {
			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = row;
			c.weighty = 1;
			panel.add(new JLabel(), c);
			return panel;
		}
	}
}
