/*
 * Builds a tabbed page setup dialog in code and moves values between its controls and the page
 * setup of the active sheet of the frame's book. Each control made through put is stored in a map
 * under its id and given that id as its name, so findControl and the value methods reach it by id.
 * initState runs initPanels, which calls the header/footer hooks loadHeaderFooter and then
 * initHeaderFooter. initControls copies the page setup into the controls. onOk runs checkInput
 * and, only if it passes, commit, which stores the values and repaints the book view before the
 * dialog is disposed.
 */
package com.tf.calcview.dlgs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import com.tf.calcview.CalcViewFrame;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.PageSetup;
import com.tf.common.control.MessageBox;
import com.tf.xcom.util.UnitConverter;

/**
 * The page setup dialog of the active sheet, built in code: a Page tab (orientation, scaling,
 * paper size), a Margins tab, a Header/Footer tab (pageSection, filled by the subclass through
 * loadHeaderFooter) and a Sheet tab (createPrintRangePanel). The controls are found by id with
 * findControl or lookupControl. initControls fills them from the sheet's page setup; OK checks
 * the input (checkInput) and commits (storeSettings).
 * <p>
 * Margins are kept in pixels at 96 per inch and shown in centimetres for metric page setups,
 * in inches otherwise.
 */
public abstract class BasePageSetupDialog extends CVPageSetupDialog {

	/**
	 * PAPER_NAMES and PAPER_IDS are parallel: combo index i shows PAPER_NAMES[i] and stands for
	 * PAPER_IDS[i], so both arrays must keep the same length and order for initControls and
	 * storeSettings to map between index and paper id.
	 */
	private static final String[] PAPER_NAMES = { "B5", "A4", "Letter", "Legal", "A5" };
	private static final int[] PAPER_IDS = { PageSetup.PAPER_B5, PageSetup.PAPER_A4, PageSetup.PAPER_LETTER,
			PageSetup.PAPER_LEGAL, PageSetup.PAPER_A5 };
	/**
	 * Index i is the same margin everywhere (0 top, 1 bottom, 2 left, 3 right, 4 header, 5
	 * footer): the label in MARGIN_NAMES, the row in the margin panel, the getter array in
	 * initControls and the setters in storeSettings.
	 */
	private static final String[] MARGIN_IDS = { "IDC_PAGESETUP_MARGIN_TOP", "IDC_PAGESETUP_MARGIN_BOTTOM",
			"IDC_PAGESETUP_MARGIN_LEFT", "IDC_PAGESETUP_MARGIN_RIGHT", "IDC_PAGESETUP_MARGIN_HEADER",
			"IDC_PAGESETUP_MARGIN_FOOTER" };
	private static final String[] MARGIN_NAMES = { "Top:", "Bottom:", "Left:", "Right:", "Header:", "Footer:" };

	/** The Header/Footer tab. */
	protected JPanel pageSection;

	/** The Sheet tab. */
	protected PrintRangePanel printRangePanel;

	/**
	 * Id to component, created on the first put; it holds only the controls this class builds.
	 */
	private Map controls;
	private JTabbedPane tabs;

	public BasePageSetupDialog(CalcViewFrame frame, boolean modal) {
		super(frame, modal);
		setTitle("Page Setup");
	}

	/** The frame whose sheet is set up. */
	public CalcViewFrame getViewFrame() {
		return getFrame();
	}

	public CalcViewFrame getBookFrame() {
		return getFrame();
	}

	/** The frame that shows the print preview. */
	public CalcViewFrame getTargetView() {
		return getFrame();
	}

	/** The page setup of the active sheet, or null. */
	protected PageSetup getPageSetup() {
		CalcViewFrame f = getFrame();
		CalcBook book = f == null ? null : f.getBook();
		if (book == null) {
			return null;
		}
		ActiveSheet sheet = book.getSheet(book.getActiveSheetIndex());
		return sheet == null ? null : sheet.getPageSetup();
	}

	public Component findControl(String id) {
		Object c = controls == null ? null : controls.get(id);
		// Ids registered here take precedence over the superclass lookup, which is only asked for
		// ids not in the map.
		return c != null ? (Component) c : super.findControl(id);
	}

	/**
	 * Returns its argument so callers can cast and keep the control in one expression.
	 */
	private Component put(String id, Component c) {
		if (controls == null) {
			controls = new HashMap();
		}
		c.setName(id);
		controls.put(id, c);
		return c;
	}

	// ---- building

	protected void createControls() {
		// The Sheet tab is added only when the subclass returns a panel from
		// createPrintRangePanel.
		tabs = (JTabbedPane) put("IDC_PAGESETUP_TABBEDPANE", new JTabbedPane());
		tabs.addTab("Page", createPagePanel());
		tabs.addTab("Margins", createMarginPanel());
		pageSection = createHeaderFooterPanel();
		tabs.addTab("Header/Footer", pageSection);
		printRangePanel = createPrintRangePanel();
		if (printRangePanel != null) {
			tabs.addTab("Sheet", printRangePanel);
		}

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		okButton = (JButton) put("IDOK", new JButton("OK"));
		cancelButton = (JButton) put("IDCANCEL", new JButton("Cancel"));
		buttons.add(okButton);
		buttons.add(cancelButton);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(tabs, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		// Enter in the dialog presses OK.
		defaultButton = okButton;
		getRootPane().setDefaultButton(okButton);
	}

	protected void initState() {
		initPanels();
	}

	/** Sets up the panels after the controls exist: the header and footer part. */
	public void initPanels() {
		loadHeaderFooter();
		initHeaderFooter();
	}

	private JPanel createPagePanel() {
		JPanel p = grid();
		JRadioButton portrait = (JRadioButton) put("IDC_PAGESETUP_PAGE_PORTRAIT", new JRadioButton("Portrait"));
		JRadioButton landscape = (JRadioButton) put("IDC_PAGESETUP_PAGE_LANDSCAPE", new JRadioButton("Landscape"));
		group(portrait, landscape);
		// Adjust and Fit get their own group, separate from the orientation pair, so one of each
		// pair can be selected at once.
		JRadioButton adjust = (JRadioButton) put("IDC_PAGESETUP_PAGE_ADJUST", new JRadioButton("Adjust to (% normal size):"));
		JRadioButton fit = (JRadioButton) put("IDC_PAGESETUP_PAGE_FIT", new JRadioButton("Fit to (pages wide by tall):"));
		group(adjust, fit);
		JTextField scale = (JTextField) put("IDC_PAGESETUP_PAGE_SCALE", new JTextField(5));
		JTextField wide = (JTextField) put("IDC_PAGESETUP_PAGE_FITWIDTH", new JTextField(4));
		JTextField tall = (JTextField) put("IDC_PAGESETUP_PAGE_FITHEIGHT", new JTextField(4));
		JComboBox paper = (JComboBox) put("IDC_PAGESETUP_PAGE_PAPERSIZE", new JComboBox(PAPER_NAMES));
		cell(p, new JLabel("Orientation:"), 0, 0);
		cell(p, portrait, 1, 0);
		cell(p, landscape, 2, 0);
		cell(p, adjust, 0, 1);
		cell(p, scale, 1, 1);
		cell(p, fit, 0, 2);
		cell(p, wide, 1, 2);
		cell(p, tall, 2, 2);
		cell(p, new JLabel("Paper size:"), 0, 3);
		cell(p, paper, 1, 3);
		return p;
	}

	private JPanel createMarginPanel() {
		JPanel p = grid();
		for (int i = 0; i < MARGIN_IDS.length; i++) {
			cell(p, new JLabel(MARGIN_NAMES[i]), 0, i);
			cell(p, put(MARGIN_IDS[i], new JTextField(6)), 1, i);
		}
		cell(p, put("IDC_PAGESETUP_PAGEMARGIN_IMAGE", new JLabel()), 2, 0);
		cell(p, put("IDC_PAGESETUP_PAGEMARGIN_LANDSCAPE_IMAGE", new JLabel()), 3, 0);
		// initControls sets this label to "cm" or "in" to show the unit of the margin fields.
		cell(p, put("IDC_PAGESETUP_MARGIN_UNIT", new JLabel()), 2, 1);
		// Row 6 lies below the six margin rows 0 to 5.
		cell(p, put("IDC_PAGESETUP_MARGIN_CENTERH", new JCheckBox("Center horizontally")), 0, 6);
		cell(p, put("IDC_PAGESETUP_MARGIN_CENTERV", new JCheckBox("Center vertically")), 1, 6);
		return p;
	}

	private JPanel createHeaderFooterPanel() {
		JPanel p = grid();
		preview(p, "IDC_PAGESETUP_HEADERFOOTER_HEADER_PREVIEW", 0);
		cell(p, new JLabel("Header:"), 0, 1);
		cell(p, put("IDC_PAGESETUP_HEADERFOOTER_HEADER_LIST", new JComboBox()), 1, 1);
		cell(p, put("IDC_PAGESETUP_HEADERFOOTER_CUSTOMHEADER", new JButton("Custom Header...")), 1, 2);
		cell(p, new JLabel("Footer:"), 0, 3);
		cell(p, put("IDC_PAGESETUP_HEADERFOOTER_FOOTER_LIST", new JComboBox()), 1, 3);
		cell(p, put("IDC_PAGESETUP_HEADERFOOTER_CUSTOMFOOTER", new JButton("Custom Footer...")), 1, 4);
		preview(p, "IDC_PAGESETUP_HEADERFOOTER_FOOTER_PREVIEW", 5);
		cell(p, put("IDC_PAGESETUP_HEADERFOOTER_PRINT", new JButton("Print...")), 2, 1);
		cell(p, put("IDC_PAGESETUP_HEADERFOOTER_PRINTPREVIEW", new JButton("Print Preview")), 2, 2);
		return p;
	}

	/** An empty panel over the whole width of row y, where the subclass puts a preview. */
	private void preview(JPanel p, String id, int y) {
		JPanel preview = (JPanel) put(id, new JPanel(new BorderLayout()));
		// gridwidth 3 with fill BOTH spans columns 0 to 2, so the preview is as wide as the label,
		// list and button columns together.
		preview.setPreferredSize(new Dimension(360, 60));
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = y;
		gc.gridwidth = 3;
		gc.insets = new Insets(3, 4, 3, 4);
		gc.fill = GridBagConstraints.BOTH;
		p.add(preview, gc);
	}

	private static JPanel grid() {
		JPanel p = new JPanel(new GridBagLayout());
		p.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		return p;
	}

	private static void group(JRadioButton a, JRadioButton b) {
		ButtonGroup g = new ButtonGroup();
		g.add(a);
		g.add(b);
	}

	private static void cell(JPanel p, Component c, int x, int y) {
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = x;
		gc.gridy = y;
		gc.insets = new Insets(3, 4, 3, 4);
		gc.anchor = GridBagConstraints.WEST;
		// Text fields and combo boxes stretch to the column width; other controls keep their
		// preferred size and sit at the left of the cell.
		gc.fill = c instanceof JComboBox || c instanceof JTextField ? GridBagConstraints.HORIZONTAL
				: GridBagConstraints.NONE;
		p.add(c, gc);
	}

	// ---- hooks of the header/footer and sheet parts

	/** Builds the header/footer part in pageSection. */
	protected void loadHeaderFooter() {
	}

	/** Sets the header/footer part up after it was built. */
	protected void initHeaderFooter() {
	}

	/** Fills the header/footer part from the page setup. */
	protected void refreshHeaderFooter() {
	}

	/** Writes the header/footer part into the page setup. */
	protected void applyHeaderFooter() {
	}

	/** The Sheet tab, or null for none. */
	protected PrintRangePanel createPrintRangePanel() {
		// With null, initControls, checkInput and storeSettings skip the sheet part.
		return null;
	}

	// ---- values

	public void initControls() {
		PageSetup ps = getPageSetup();
		// Without a book or active sheet the controls keep the values they were built with.
		if (ps == null) {
			return;
		}
		((JRadioButton) findControl(ps.isLandscape() ? "IDC_PAGESETUP_PAGE_LANDSCAPE" : "IDC_PAGESETUP_PAGE_PORTRAIT")).setSelected(true);
		((JRadioButton) findControl(ps.isFitToPage() ? "IDC_PAGESETUP_PAGE_FIT" : "IDC_PAGESETUP_PAGE_ADJUST")).setSelected(true);
		text("IDC_PAGESETUP_PAGE_SCALE").setText(String.valueOf(ps.getScale()));
		text("IDC_PAGESETUP_PAGE_FITWIDTH").setText(String.valueOf(ps.getFitWidth()));
		text("IDC_PAGESETUP_PAGE_FITHEIGHT").setText(String.valueOf(ps.getFitHeight()));
		JComboBox paper = (JComboBox) findControl("IDC_PAGESETUP_PAGE_PAPERSIZE");
		// Clearing first leaves the combo empty when the sheet's paper size is none of PAPER_IDS;
		// storeSettings then sees index -1 and keeps that paper size.
		paper.setSelectedIndex(-1);
		for (int i = 0; i < PAPER_IDS.length; i++) {
			if (PAPER_IDS[i] == ps.getPaperSize()) {
				paper.setSelectedIndex(i);
			}
		}
		boolean metric = ps.isMetric();
		((JLabel) findControl("IDC_PAGESETUP_MARGIN_UNIT")).setText(metric ? "cm" : "in");
		double[] m = { ps.getTopMargin(), ps.getBottomMargin(), ps.getLeftMargin(), ps.getRightMargin(),
				ps.getHeaderMargin(), ps.getFooterMargin() };
		for (int i = 0; i < m.length; i++) {
			text(MARGIN_IDS[i]).setText(formatMargin(m[i], metric));
		}
		((JCheckBox) findControl("IDC_PAGESETUP_MARGIN_CENTERH")).setSelected(ps.isCenterHorizontal());
		((JCheckBox) findControl("IDC_PAGESETUP_MARGIN_CENTERV")).setSelected(ps.isCenterVertical());
		if (printRangePanel != null) {
			printRangePanel.loadSettings();
		}
		// The header/footer part is filled last, after all the standard controls.
		refreshHeaderFooter();
	}

	private JTextField text(String id) {
		return (JTextField) findControl(id);
	}

	/**
	 * Converts pixels to inches, to centimetres when metric, and rounds to two decimals; if
	 * PIXELS_PER_INCH is 96, 96 pixels give "1.0" in inches and "2.54" metric.
	 */
	static String formatMargin(double pixels, boolean metric) {
		double inches = pixels / UnitConverter.PIXELS_PER_INCH;
		double v = metric ? inches * 2.54 : inches;
		return String.valueOf(Math.round(v * 100) / 100.0);
	}

	/**
	 * Inverse of formatMargin: "2.54" metric is 1 inch, which is 96 pixels if PIXELS_PER_INCH is
	 * 96. Text that is not a number throws NumberFormatException, so checkInput must pass first.
	 */
	static double parseMargin(String text, boolean metric) {
		double v = Double.parseDouble(text.trim());
		double inches = metric ? v / 2.54 : v;
		return inches * UnitConverter.PIXELS_PER_INCH;
	}

	/** Whether the entries are valid; shows a message for the first that is not. */
	public boolean checkInput() {
		try {
			// Scale is whole percent in 10 to 400; "5" or "450" gets the range message, "12.5" the
			// number message.
			int scale = Integer.parseInt(text("IDC_PAGESETUP_PAGE_SCALE").getText().trim());
			if (scale < 10 || scale > 400) {
				return fail("The scale must be between 10 and 400.");
			}
			// Both page counts are checked whichever of Adjust or Fit is selected, because
			// storeSettings writes the scale and both counts.
			int wide = Integer.parseInt(text("IDC_PAGESETUP_PAGE_FITWIDTH").getText().trim());
			int tall = Integer.parseInt(text("IDC_PAGESETUP_PAGE_FITHEIGHT").getText().trim());
			if (wide < 1 || tall < 1 || wide > 32767 || tall > 32767) {
				return fail("The number of pages must be between 1 and 32767.");
			}
			for (int i = 0; i < MARGIN_IDS.length; i++) {
				// Margins are checked in the unit shown; parseDouble accepts the text "NaN", hence
				// the NaN test.
				double margin = Double.parseDouble(text(MARGIN_IDS[i]).getText().trim());
				if (Double.isNaN(margin) || margin < 0) {
					return fail("Margins must not be negative.");
				}
			}
		} catch (NumberFormatException e) {
			// The first field that is not a number stops the check with this message.
			return fail("Enter a number.");
		}
		// The Sheet tab is checked only after the standard fields pass.
		return printRangePanel == null || printRangePanel.checkInput();
	}

	private boolean fail(String message) {
		CalcViewFrame f = getFrame();
		// The message is titled with the application name, or with the dialog title when there is
		// no frame.
		MessageBox.showMessage(this, message, f == null ? getTitle() : f.getApplicationName(), 2);
		return false;
	}

	/** Writes the entries into the sheet's page setup (checkInput must have passed). */
	public void storeSettings() {
		PageSetup ps = getPageSetup();
		if (ps == null) {
			return;
		}
		// Only Landscape and Fit are read; their group partners are the opposite values.
		ps.setLandscape(((JRadioButton) findControl("IDC_PAGESETUP_PAGE_LANDSCAPE")).isSelected());
		ps.setFitToPage(((JRadioButton) findControl("IDC_PAGESETUP_PAGE_FIT")).isSelected());
		ps.setScale(Integer.parseInt(text("IDC_PAGESETUP_PAGE_SCALE").getText().trim()));
		ps.setFitWidth(Integer.parseInt(text("IDC_PAGESETUP_PAGE_FITWIDTH").getText().trim()));
		ps.setFitHeight(Integer.parseInt(text("IDC_PAGESETUP_PAGE_FITHEIGHT").getText().trim()));
		int paper = ((JComboBox) findControl("IDC_PAGESETUP_PAGE_PAPERSIZE")).getSelectedIndex();
		// Index -1, an empty combo, keeps the sheet's current paper size.
		if (paper >= 0) {
			ps.setPaperSize(PAPER_IDS[paper]);
		}
		boolean metric = ps.isMetric();
		// Margins are parsed in the same unit initControls showed them in, read again from the
		// page setup's metric flag.
		ps.setTopMargin(parseMargin(text(MARGIN_IDS[0]).getText(), metric));
		ps.setBottomMargin(parseMargin(text(MARGIN_IDS[1]).getText(), metric));
		ps.setLeftMargin(parseMargin(text(MARGIN_IDS[2]).getText(), metric));
		ps.setRightMargin(parseMargin(text(MARGIN_IDS[3]).getText(), metric));
		ps.setHeaderMargin(parseMargin(text(MARGIN_IDS[4]).getText(), metric));
		ps.setFooterMargin(parseMargin(text(MARGIN_IDS[5]).getText(), metric));
		ps.setCenterHorizontal(((JCheckBox) findControl("IDC_PAGESETUP_MARGIN_CENTERH")).isSelected());
		ps.setCenterVertical(((JCheckBox) findControl("IDC_PAGESETUP_MARGIN_CENTERV")).isSelected());
		if (printRangePanel != null) {
			printRangePanel.storeSettings();
		}
		// The header/footer part is written after the sheet part, as the last change to the page
		// setup.
		applyHeaderFooter();
		// getPageSetup returned a page setup, so the frame had a book at that point; the book is
		// marked modified only when it is still there.
		CalcBook book = getFrame().getBook();
		if (book != null) {
			book.setModified(true);
		}
	}

	/** Stores the settings and repaints the book. */
	protected void commit() {
		storeSettings();
		CalcViewFrame f = getFrame();
		// The repaint makes the book view draw again after the page setup has changed.
		if (f != null && f.getBookView() != null) {
			f.getBookView().repaint();
		}
	}

	protected void onOk() {
		// On invalid input checkInput has already shown a message, and the dialog stays open so
		// the entry can be corrected.
		if (checkInput()) {
			commit();
			setVisible(false);
			dispose();
		}
	}

	protected void onCancel() {
		// Nothing is stored on cancel; the page setup keeps the values it had when the dialog
		// opened.
		setVisible(false);
		dispose();
	}
}
