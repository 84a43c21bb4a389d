package com.tf.calcview.dlgs;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.view.BaseBookView;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.RangeList;
import com.tf.common.control.MessageBox;
import com.tf.xcom.ccutil.NumericValue;

/**
 * The find dialog of a frame, built in code: the text to find, the text to replace it with, where
 * to look (scopeCombo: the sheet or the whole book; scope 2 is the selection), the search order
 * (searchByCombo: by rows or by columns), match case and whole-cell matching, and the Find Next,
 * Replace, Replace All and Close buttons. Find Next selects the next cell after the active cell
 * whose text contains (or, matching whole cells, equals) the text. Subclasses add the replacing.
 */
public class FindDialog extends BaseDialog implements ItemListener, KeyListener {

	public static final String[] SEARCH_ORDER = { "By Rows", "By Columns" };

	protected JLabel findLabel;
	protected JTextField findField;
	protected JLabel replaceLabel;
	protected JTextField replaceField;
	protected JLabel scopeLabel;
	protected JComboBox scopeCombo;
	protected JLabel searchByLabel;
	protected JComboBox searchByCombo;
	protected JCheckBox matchCaseCheck;
	protected JCheckBox matchWholeCellCheck;
	protected JButton findNextButton;
	protected JButton replaceButton;
	protected JButton replaceAllButton;
	protected JButton closeButton;

	/** 1 when match case is checked, else 0. */
	protected int matchCase;

	/** 1 when whole-cell matching is checked, else 0. */
	protected int matchWholeCell;

	/** Where to search: 0 the active sheet, 1 the book, 2 the selection. */
	protected byte scope;

	/** The text last searched for. */
	protected String findText = "";

	public FindDialog(CalcViewFrame frame, boolean modal) {
		super(frame, modal);
	}

	protected void createControls() {
		JPanel p = new JPanel(new GridBagLayout());
		p.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		findLabel = new JLabel("Find what:");
		findField = new JTextField(24);
		replaceLabel = new JLabel("Replace with:");
		replaceField = new JTextField(24);
		scopeLabel = new JLabel("Within:");
		scopeCombo = new JComboBox();
		searchByLabel = new JLabel("Search:");
		searchByCombo = new JComboBox(SEARCH_ORDER);
		matchCaseCheck = new JCheckBox("Match case");
		matchWholeCellCheck = new JCheckBox("Match entire cell contents");
		findNextButton = new JButton("Find Next");
		replaceButton = new JButton("Replace");
		replaceAllButton = new JButton("Replace All");
		closeButton = new JButton("Close");
		replaceLabel.setVisible(false);
		replaceField.setVisible(false);
		replaceAllButton.setVisible(false);

		add(p, findLabel, 0, 0);
		add(p, findField, 1, 0);
		add(p, replaceLabel, 0, 1);
		add(p, replaceField, 1, 1);
		add(p, scopeLabel, 0, 2);
		add(p, scopeCombo, 1, 2);
		add(p, searchByLabel, 0, 3);
		add(p, searchByCombo, 1, 3);
		add(p, matchCaseCheck, 1, 4);
		add(p, matchWholeCellCheck, 1, 5);
		JPanel buttons = new JPanel(new GridBagLayout());
		add(buttons, findNextButton, 0, 0);
		add(buttons, closeButton, 0, 1);
		add(buttons, replaceButton, 0, 2);
		add(buttons, replaceAllButton, 0, 3);
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 2;
		c.gridy = 0;
		c.gridheight = 6;
		c.anchor = GridBagConstraints.NORTH;
		p.add(buttons, c);

		getContentPane().setLayout(new java.awt.BorderLayout());
		getContentPane().add(p, java.awt.BorderLayout.CENTER);
		getRootPane().setDefaultButton(findNextButton);
	}

	private static void add(JPanel p, java.awt.Component comp, int x, int y) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = x;
		c.gridy = y;
		c.insets = new Insets(2, 4, 2, 4);
		c.anchor = GridBagConstraints.WEST;
		c.fill = comp instanceof JButton || comp instanceof JTextField || comp instanceof JComboBox
				? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
		p.add(comp, c);
	}

	protected void registerListeners() {
		matchCaseCheck.addItemListener(this);
		matchWholeCellCheck.addItemListener(this);
		findNextButton.addActionListener(this);
		closeButton.addActionListener(this);
		findField.addActionListener(this);
		findField.addKeyListener(this);
		findNextButton.addKeyListener(this);
		closeButton.addKeyListener(this);
	}

	public void actionPerformed(java.awt.event.ActionEvent e) {
		Object source = e.getSource();
		if (source == closeButton) {
			closeDialog();
		} else if (source == findNextButton || source == findField) {
			findNext(searchByCombo.getSelectedIndex() == 0, matchCase == 1, matchWholeCell == 1);
		}
	}

	/** The close box, Escape and Close hide the dialog. */
	protected void onClose() {
		closeDialog();
	}

	/** Keeps the text searched for and hides the dialog (it can be shown again). */
	protected void closeDialog() {
		if (findField != null) {
			findText = findField.getText();
		}
		setVisible(false);
	}

	/** Shows the dialog with its replace part. */
	public void showReplaceTab() {
		showReplaceMode();
		if (!isVisible()) {
			setVisible(true);
		}
		toFront();
		replaceField.requestFocus();
	}

	public void showReplaceMode() {
		replaceLabel.setVisible(true);
		replaceField.setVisible(true);
		replaceAllButton.setVisible(true);
		pack();
	}

	public void showFindMode() {
		replaceLabel.setVisible(false);
		replaceField.setVisible(false);
		replaceAllButton.setVisible(false);
		pack();
		setVisible(true);
	}

	/** Called for the keys of the dialog's fields and buttons other than Escape. */
	protected void handleKeyCommand() {
	}

	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			closeDialog();
		} else {
			handleKeyCommand();
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		if (source == matchCaseCheck) {
			matchCase = matchCaseCheck.isSelected() ? 1 : 0;
		} else if (source == matchWholeCellCheck) {
			matchWholeCell = matchWholeCellCheck.isSelected() ? 1 : 0;
		}
	}

	/**
	 * Selects the next cell after the active cell (by rows or by columns) whose text matches the
	 * find text, going on to the next sheets when scope is the book and wrapping around; shows a
	 * message when there is none.
	 */
	protected void findNext(boolean byRows, boolean matchcase, boolean matchWhole) {
		String what = findField.getText();
		findText = what;
		CalcViewFrame f = getFrame();
		if (what == null || what.length() == 0 || f == null || f.getBook() == null) {
			return;
		}
		CalcBook book = f.getBook();
		int count = book.getSheetCount();
		int start = book.getActiveSheetIndex();
		ActiveSheet sheet = book.getSheet(start);
		RangeList sel = sheet.getSelection();
		int row = sel == null ? 0 : sel.getActiveRow();
		int col = sel == null ? 0 : sel.getActiveColumn();
		CcDocumentRowRange limit = null;
		if (scope == 2 && sel != null && sel.getRangeCount() > 0 && !sel.getRange(0).isSingleCell()) {
			limit = sel.getRange(0);
		}
		int sheets = scope == 1 ? count : 1;
		for (int n = 0; n <= sheets; n++) {
			int index = n == sheets ? start : (start + n) % count;
			// the start sheet is searched after the active cell first, then (n == sheets) from its top
			int[] hit = n == 0 ? search(book.getSheet(index), row, col, byRows, what, matchcase, matchWhole, limit)
					: search(book.getSheet(index), -1, -1, byRows, what, matchcase, matchWhole, limit);
			if (hit != null) {
				select(f, book, index, hit[0], hit[1]);
				return;
			}
		}
		MessageBox.showMessage(this, "Cannot find \"" + what + "\".", f.getApplicationName(), 2);
	}

	/** The first matching cell after row, col in the search order (from the start when row is -1). */
	private static int[] search(ActiveSheet s, int row, int col, boolean byRows, String what,
			boolean matchcase, boolean whole, CcDocumentRowRange limit) {
		int lastRow = s.getLastRow();
		int lastCol = s.getLastColumn();
		int firstRow = Math.max(0, s.getFirstRow());
		if (lastRow < firstRow || lastCol < 0) {
			return null;
		}
		int[] best = null;
		for (int r = firstRow; r <= lastRow; r++) {
			if (s.getRow(r) == null) {
				continue;
			}
			for (int c = 0; c <= lastCol; c++) {
				NumericValue v = s.getCell(r, c);
				if (v == null || (limit != null && !limit.contains(r, c))) {
					continue;
				}
				if (row >= 0 && !(byRows ? r > row || (r == row && c > col) : c > col || (c == col && r > row))) {
					continue;
				}
				if (!matches(text(v), what, matchcase, whole)) {
					continue;
				}
				if (best == null || (byRows ? r < best[0] || (r == best[0] && c < best[1])
						: c < best[1] || (c == best[1] && r < best[0]))) {
					best = new int[] { r, c };
				}
			}
		}
		return best;
	}

	private static String text(NumericValue v) {
		if (v.isText()) {
			return v.getText();
		}
		if (v.isNumber()) {
			double d = v.getNumber();
			if (d == Math.rint(d) && Math.abs(d) < 1e15) {
				return Long.toString((long) d);
			}
			return Double.toString(d);
		}
		if (v.isBoolean()) {
			return v.getBoolean() ? "TRUE" : "FALSE";
		}
		return null;
	}

	static boolean matches(String cell, String what, boolean matchcase, boolean whole) {
		if (cell == null) {
			return false;
		}
		if (!matchcase) {
			cell = cell.toLowerCase(Locale.getDefault());
			what = what.toLowerCase(Locale.getDefault());
		}
		return whole ? cell.equals(what) : cell.indexOf(what) >= 0;
	}

	private static void select(CalcViewFrame f, CalcBook book, int index, int row, int col) {
		BaseBookView view = f.getBookView();
		if (book.getActiveSheetIndex() != index) {
			if (view != null) {
				view.selectSheet(index);
			} else {
				book.setActiveSheetIndex(index);
			}
		}
		ActiveSheet s = book.getSheet(index);
		RangeList sel = new RangeList(row, col);
		sel.setActiveCell(row, col);
		s.setSelection(sel);
		if (view != null) {
			view.showCell(view.getActiveView(), index, sel.getActiveCell());
			view.repaint();
		}
	}
}
