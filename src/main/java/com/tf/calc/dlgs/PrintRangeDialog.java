package com.tf.calc.dlgs;

import com.tf.calc.CalcWindow;
import com.tf.calc.doc.CalcDocument;
import com.tf.calcview.dlgs.PrintRangePanel;
import com.tf.ccdoc.PageSetup;
import com.tf.ccdoc.PrintSettings;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * The Sheet tab of the page setup dialog: whether the gridlines are printed and the order in
 * which the pages of a large sheet are printed, for the print settings of the active sheet.
 */
public class PrintRangeDialog extends PrintRangePanel {

	private final CalcWindow application;
	private final PageSetupDialog owner;
	private final PrintSettings settings;
	private final CalcDocument book;

	private final JCheckBox gridlinesCheck = new JCheckBox("Gridlines");
	private final JRadioButton downThenOverRadio = new JRadioButton("Down, then over");
	private final JRadioButton overThenDownRadio = new JRadioButton("Over, then down");

	/**
	 * @param application the window (may still be null while the page setup dialog is built)
	 * @param owner the page setup dialog
	 * @param settings the print settings of the active sheet
	 * @param book the book
	 */
	public PrintRangeDialog(CalcWindow application, PageSetupDialog owner, PrintSettings settings,
			CalcDocument book) {
		this.application = application;
		this.owner = owner;
		this.settings = settings;
		this.book = book;

		setLayout(new GridLayout(2, 1, 0, 8));
		setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));

		JPanel print = new JPanel(new GridLayout(1, 1));
		print.setBorder(BorderFactory.createTitledBorder("Print"));
		print.add(gridlinesCheck);
		add(print);

		JPanel order = new JPanel(new GridLayout(2, 1));
		order.setBorder(BorderFactory.createTitledBorder("Page order"));
		ButtonGroup group = new ButtonGroup();
		group.add(downThenOverRadio);
		group.add(overThenDownRadio);
		order.add(downThenOverRadio);
		order.add(overThenDownRadio);
		add(order);

		loadSettings();
	}

	public void loadSettings() {
		if (settings == null) {
			gridlinesCheck.setSelected(false);
			downThenOverRadio.setSelected(true);
			return;
		}
		gridlinesCheck.setSelected(settings.isPrintGridlines());
		// Left to right means the pages run over first, then down.
		if (settings.isLeftToRight()) {
			overThenDownRadio.setSelected(true);
		} else {
			downThenOverRadio.setSelected(true);
		}
	}

	public boolean checkInput() {
		return true;
	}

	public void storeSettings() {
		if (!(settings instanceof PageSetup)) {
			return;
		}
		PageSetup ps = (PageSetup) settings;
		ps.setPrintGridlines(gridlinesCheck.isSelected());
		ps.setLeftToRight(overThenDownRadio.isSelected());
		if (book != null) {
			book.setModified(true);
		}
	}

	public PageSetupDialog getOwnerDialog() {
		return owner;
	}

	public CalcWindow getApplication() {
		return application;
	}
}
