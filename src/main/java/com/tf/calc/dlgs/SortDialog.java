/*
 * Sorts the first selected range by up to three keys chosen from combos listing its columns, or
 * its rows when sorting left to right. The constructor reads the document's saved DlgOptions,
 * builds the options sub-dialog, presets the radios, and fills the combos through
 * refreshSortOptions. The header-row radios move the active range's first row below the header
 * cell and back, and firstCell remembers where it started. okDialog turns combo indexes into sheet
 * column or row numbers and writes the choices back to the saved settings. It then runs the sort
 * on the active sheet inside a SelectionCompoundEdit that is posted for undo.
 */
package com.tf.calc.dlgs;

import com.tf.calc.CalcWindow;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.exception.CalcException;
import com.tf.calc.ui.UiResources;
import com.tf.calc.undo.SelectionCompoundEdit;
import com.tf.calc.view.CalcSheetView;
import com.tf.calc.view.CellEditorView;
import com.tf.calcedit.exception.EditException;
import com.tf.calcview.dlgs.BaseDialog;
import com.tf.calcview.ui.ViewResources;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.RangeList;
import com.tf.common.control.MessageBox;
import com.tf.common.util.DialogUtils;
import com.tf.xcom.ccutil.NumericValue;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

/**
 * Dialog that sorts the selected range by up to three keys.
 */
public class SortDialog extends BaseDialog implements ActionListener, KeyListener {
	/** "(None)", "(Column X)", "(Row Y)" 등의 문자열을 자원에서 읽어 온다. */
	private String[] itemNames;
	JComboBox sortByCombo;
	private JComboBox then1Combo;
	private JComboBox then2Combo;
	private JRadioButton sortAscendingRadio;
	private JRadioButton sortDescendingRadio;
	private JRadioButton then1AscendingRadio;
	private JRadioButton then1DescendingRadio;
	private JRadioButton then2AscendingRadio;
	private JRadioButton then2DescendingRadio;
	private JRadioButton headerRowRadio;
	private JRadioButton noHeaderRowRadio;
	/**
	 * Each ascending/descending pair shares a group so that choosing one clears the other; the
	 * radios are added in initControls.
	 */
	private ButtonGroup sortByGroup = new ButtonGroup();
	private ButtonGroup then1Group = new ButtonGroup();
	private ButtonGroup then2Group = new ButtonGroup();
	private ButtonGroup headerGroup = new ButtonGroup();
	private JButton optionsButton;
	private SortOptionDialog optionsDialog;
	private CalcWindow calcBook;
	/** 0 while the header row is selected, 1 while no header row is selected. */
	private int headerMode;
	/** First row of the selection when the dialog opened; restored when the header row is dropped. */
	private int firstCell;
	/**
	 * Settings kept by the document: initControls reads them to preset the dialog, and okDialog
	 * writes them back, so one sort's choices reappear the next time the dialog opens.
	 */
	private DlgOptions sortSettings = null;
	private static final String emptyText = null;

	/**
	 * Constructs with parent frame and modality.
	 */
	public SortDialog(CalcWindow calcBook, boolean modal) {
		super(calcBook, modal);
		this.calcBook = calcBook;
		this.sortSettings = ((CalcDocument)calcBook.getBook()).getDialogSettings();
		// 1 matches the no-header radio that initControls selects at the end.
		headerMode = 1;
		itemNames = new String[] {ViewResources.getString("ID_COMBOITEM_NONE"), ViewResources.getString("ID_COMBOITEM_COLUMN"),
				ViewResources.getString("ID_COMBOITEM_ROW")};
		// The options dialog is built before initControls, which pushes the saved orientation,
		// custom order and case flag into it. It is also built before refreshSortOptions, which
		// asks it for the orientation.
		SortOptionDialog sortOptionsDialog = new SortOptionDialog(calcBook, true);
		optionsDialog = sortOptionsDialog;
		sortOptionsDialog.pack();
		sortOptionsDialog.setLocationRelativeTo((Component) calcBook);
		initControls();
		refreshSortOptions();
		DialogUtils.registerKeyListener(this, this);
		addWindowListener(new InitialFocusListener(this));

		// 기존 선택 Range중 첫번째
		firstCell = calcBook.getDocument2().getRangeList().getRange(0)
				.getFirstRow();
	}

	/**
	 * Initializes sizes, icons and listeners.
	 */
	private void initControls() {
		// dialog
		setResizable(false);
		// sort by
		sortByCombo.setMaximumRowCount(6);
		// allowEdit holds the sort-by direction, allowSelect the first then-by direction and
		// allowFormat the second; true selects ascending, and okDialog stores them from
		// getSortOrder, getThen1Order and getThen2Order.
		if (sortSettings.allowEdit) {
			sortAscendingRadio.setSelected(true);
			sortDescendingRadio.setSelected(false);
		} else {
			sortAscendingRadio.setSelected(false);
			sortDescendingRadio.setSelected(true);
		}
		// first "then by"
		then1Combo.setMaximumRowCount(6);
		if (sortSettings.allowSelect) {
			then1AscendingRadio.setSelected(true);
			then1DescendingRadio.setSelected(false);
		} else {
			then1AscendingRadio.setSelected(false);
			then1DescendingRadio.setSelected(true);
		}
		// second "then by"
		then2Combo.setMaximumRowCount(6);
		if (sortSettings.allowFormat) {
			then2AscendingRadio.setSelected(true);
			then2DescendingRadio.setSelected(false);
		} else {
			then2AscendingRadio.setSelected(false);
			then2DescendingRadio.setSelected(true);
		}
		// The radios are grouped only after their first states are set, which is why both members
		// of each pair are set explicitly above.
		sortByGroup.add(sortAscendingRadio);
		sortByGroup.add(sortDescendingRadio);
		then1Group.add(then1AscendingRadio);
		then1Group.add(then1DescendingRadio);
		then2Group.add(then2AscendingRadio);
		then2Group.add(then2DescendingRadio);
		// header row
		headerGroup.add(headerRowRadio);
		headerGroup.add(noHeaderRowRadio);
		// options
		optionsDialog.setTopToBottom(sortSettings.initialized);
		optionsDialog.selectCustomOrder(sortSettings.mode);
		optionsDialog.setCaseSensitive(sortSettings.dirty);
		// no header row at start
		setHeaderRow(1);
	}

	/**
	 * @see SortDialog#getSortOrder()
	 */
	public void setSortOrder(int type) {
		// 0 selects ascending and 1 descending; any other value leaves the radios unchanged.
		switch (type) {
		case 0:
			sortAscendingRadio.setSelected(true);
			break;

		case 1:
			sortDescendingRadio.setSelected(true);
			break;
		}
	}

	/**
	 * @return 0 for ascending, 1 for descending, -1 if no buttons are selected.
	 */
	public int getSortOrder() {
		if (sortAscendingRadio.isSelected()) {
			return 0;
		} else if (sortDescendingRadio.isSelected()) {
			return 1;
		} else {
			return -1;
		}
	}

	/**
	 * @see SortDialog#getThen1Order()
	 */
	public void setThen1Order(int type) {
		// Same codes as setSortOrder, applied to the first then-by key.
		switch (type) {
		case 0:
			then1AscendingRadio.setSelected(true);
			break;

		case 1:
			then1DescendingRadio.setSelected(true);
			break;
		}
	}

	/**
	 * @return 0 for ascending, 1 for descending, -1 if no buttons are selected.
	 */
	public int getThen1Order() {
		if (then1AscendingRadio.isSelected()) {
			return 0;
		} else if (then1DescendingRadio.isSelected()) {
			return 1;
		} else {
			return -1;
		}
	}

	/**
	 * @see SortDialog#getThen2Order()
	 */
	public void setThen2Order(int type) {
		// Same codes as setSortOrder, applied to the second then-by key.
		switch (type) {
		case 0:
			then2AscendingRadio.setSelected(true);
			break;

		case 1:
			then2DescendingRadio.setSelected(true);
			break;
		}
	}

	/**
	 * @return 0 for ascending, 1 for descending, -1 if no buttons are selected.
	 */
	public int getThen2Order() {
		if (then2AscendingRadio.isSelected()) {
			return 0;
		} else if (then2DescendingRadio.isSelected()) {
			return 1;
		} else {
			return -1;
		}
	}

	/**
	 * @see SortDialog#getHeaderRow()
	 */
	public void setHeaderRow(int type) {
		// setSelected fires no ActionEvent, so choosing a radio here moves neither the range nor
		// headerMode.
		switch (type) {
		case 0:
			headerRowRadio.setSelected(true);
			break;

		case 1:
			noHeaderRowRadio.setSelected(true);
			break;
		}
	}

	/**
	 * @return 0 for a header row, 1 for no header row, -1 if no buttons are selected.
	 */
	public int getHeaderRow() {
		if (headerRowRadio.isSelected()) {
			return 0;
		} else if (noHeaderRowRadio.isSelected()) {
			return 1;
		} else {
			return -1;
		}
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);
		Object source = e.getSource();
		// After the options dialog returns from setVisible, the combos are rebuilt so that a
		// changed orientation takes effect.
		if (source == optionsButton) {
			optionsDialog.setVisible(true);
			refreshSortOptions();
		} else if (source == headerRowRadio && headerMode != 0) {
			RangeList rl = calcBook.getDocument2().getRangeList();
			CcDocumentRowRange pc = rl.getActiveRange();
			// the range starts below the header cell
			int headerLastRow = calcBook.getDocument2().getCellRange(
					pc.getFirstRow(), pc.getFirstCol()).getLastRow();
			int i = headerLastRow + 1;
			pc.setFirstRow(i);
			rl.setActiveRow(i);

			// The refresh comes after the move because it reads the header names from the row just
			// above the range's first row.
			refreshSortOptions();
			headerMode = 0;
			sortByCombo.repaint();
			calcBook.getBookView().getSheetPanel().repaint();
		} else if (source == noHeaderRowRadio && headerMode != 1) {
			// Puts the first row back where it was before the header row was chosen.
			restoreFirstCell();
			refreshSortOptions();
			headerMode = 1;
			sortByCombo.repaint();
			calcBook.getBookView().getSheetPanel().repaint();
		}
	}

	/**
	 * Puts the first row of the selection back to where it was when the dialog opened.
	 */
	private void restoreFirstCell() {
		RangeList rl = calcBook.getDocument2().getRangeList();
		CcDocumentRowRange pc = rl.getActiveRange();
		pc.setFirstRow(firstCell);
		rl.setActiveRow(firstCell);
	}

	/**
	 * 가로, 세로의 설정에 따라 lookup들을 업데이트한다. <br>
	 * 처음 만들 때, 가로, 세로가 바뀔 때 콜링된다.
	 */
	private void refreshSortOptions() {
		String[] list = null;
		// Only the first range of the active sheet's selection feeds the item lists.
		RangeList rl = calcBook.getBook().getSheet(calcBook.getBook().getActiveSheetIndex()).getRangeList();
		CcDocumentRowRange pc = rl.getRange(0);
		int firstRow = pc.getFirstRow();
		int lastRow = pc.getLastRow();
		int firstCol = pc.getFirstCol();
		int lastCol = pc.getLastCol();
		if (optionsDialog.isTopToBottom()) {
			// One item per column plus the leading empty item: columns 2 to 5 give 5 items.
			list = new String[lastCol - firstCol + 2];
			list[0] = itemNames[0];
			int listIndex = 1;
			if (headerRowRadio.isSelected()) {
				calcBook.getDocument2().getRangeList().getActiveRange();
				SheetDocument doc = (SheetDocument)((CalcSheetView)(calcBook.getBookView())).getSheetView().getSheet();
				for (int i = firstCol; i <= lastCol; i++) {
					// header cells sit in the row above the range
					NumericValue nv = doc.getCellValue(firstRow - 1, i);
					// For a header value of type 0 or -1, the item falls back to the same
					// parenthesised column label that is used when there is no header row.
					if (nv.getType() == 0
							|| nv.getType() == -1) {
						StringBuffer sb = new StringBuffer();
						sb.append("(");
						sb.append(itemNames[1]);
						sb.append(CcDocumentRowRange.getColumnName(i, true, false, 0));
						sb.append(")");
						list[listIndex++] = sb.toString();
						continue;
					}
					String str = nv.getText();

					list[listIndex++] = String.valueOf(str);
				}
			} else {
				for (int i = firstCol; i <= lastCol; i++) {
					StringBuffer sb = new StringBuffer();
					sb.append("(");
					sb.append(itemNames[1]);
					sb.append(CcDocumentRowRange.getColumnName(i, true, false, 0));
					sb.append(")");
					list[listIndex++] = sb.toString();
				}
			}
			headerRowRadio.setEnabled(true);
			noHeaderRowRadio.setEnabled(true);
		} else {
			// Sorting left to right has no header row, so a header chosen earlier is dropped and
			// the rows are counted again from firstCell.
			if (headerMode == 0) {
				restoreFirstCell();
				setHeaderRow(1);
				headerMode = 1;
				firstRow = firstCell;
			}
			// One item per row plus the empty item; the label shows i + 1, so rows 0 to 3 become
			// the row label followed by 1 to 4.
			list = new String[lastRow - firstRow + 2];
			list[0] = itemNames[0];
			int listCount = 1;
			for (int i = firstRow + 1; i <= lastRow + 1; i++) {
				StringBuffer sb = new StringBuffer();
				sb.append(itemNames[2]);
				sb.append(i);
				list[listCount++] = sb.toString();
			}
			headerRowRadio.setEnabled(false);
			noHeaderRowRadio.setEnabled(false);
		}
		// Each combo gets its own model over the same array. Every refresh resets the choices:
		// sort-by goes to the range's first column or row, and both then-by keys go to the empty
		// item.
		sortByCombo.setModel(new StringArrayComboModel(list));
		then1Combo.setModel(new StringArrayComboModel(list));
		then2Combo.setModel(new StringArrayComboModel(list));
		sortByCombo.setSelectedIndex(1);
		then1Combo.setSelectedIndex(0);
		then2Combo.setSelectedIndex(0);
		sortByCombo.repaint();
		then1Combo.repaint();
		then2Combo.repaint();
		// A single-row range leaves nothing to sort below a header, so both header radios are
		// disabled in either orientation.
		if (pc.isSingleRow()) {
			headerRowRadio.setEnabled(false);
			noHeaderRowRadio.setEnabled(false);
		}
	}

	/**
	 * @see com.tf.calcview.dlgs.BaseDialog#callUIComponents()
	 */
	protected void callUIComponents() {
		// These are the only assignments of the control fields, so everything that touches the
		// controls depends on this having run.
		sortByCombo = (JComboBox)findComponent("IDC_SORT_SORTBY_LIST");
		then1Combo = (JComboBox)findComponent("IDC_SORT_THEN1_LIST");
		then2Combo = (JComboBox)findComponent("IDC_SORT_THEN2_LIST");
		sortAscendingRadio = (JRadioButton)findComponent("IDC_SORT_SORT_ASCENDING");
		sortDescendingRadio = (JRadioButton)findComponent("IDC_SORT_SORT_DESCENDING");
		then1AscendingRadio = (JRadioButton)findComponent("IDC_SORT_THEN1_ASCENDING");
		then1DescendingRadio = (JRadioButton)findComponent("IDC_SORT_THEN1_DESCENDING");
		then2AscendingRadio = (JRadioButton)findComponent("IDC_SORT_THEN2_ASCENDING");
		then2DescendingRadio = (JRadioButton)findComponent("IDC_SORT_THEN2_DESCENDING");
		headerRowRadio = (JRadioButton)findComponent("IDC_SORT_HEADERROW");
		noHeaderRowRadio = (JRadioButton)findComponent("IDC_SORT_NOHEADERROW");
		optionsButton = (JButton)findComponent("IDC_SORT_OPTIONS");
	}

	/**
	 * @see com.tf.calcview.dlgs.BaseDialog#cancelDialog()
	 */
	protected void cancelDialog() {
		// Undoes any header-row shift so that the sheet selection is left as it was when the
		// dialog opened.
		restoreFirstCell();
		setVisible(false);
		calcBook.getBookView().repaint();
		dispose();
	}

	/**
	 * @see com.tf.calcview.dlgs.BaseDialog#okDialog()
	 */
	protected void okDialog() {
		CalcSheetView sheetView = (CalcSheetView)calcBook.getBookView();
		CellEditorView flv = sheetView.getSheetView();

		// first column, or first row when sorting left to right
		int firstCol;
		// The orientation is saved before sorting so that the next dialog opens in the same
		// orientation.
		sortSettings.initialized = optionsDialog.isTopToBottom();

		// Combo items are counted from the range's first column, or from its first row when
		// sorting left to right.
		if (sortSettings.initialized) {
			firstCol = calcBook.getDocument2().getRangeList().getRange(
					0).getFirstCol();
		} else {
			firstCol = calcBook.getDocument2().getRangeList().getRange(
					0).getFirstRow();
		}

		int col0 = sortByCombo.getSelectedIndex();
		int col1 = then1Combo.getSelectedIndex();
		int col2 = then2Combo.getSelectedIndex();

		// A first key is required; with the empty item chosen, a message is shown and the dialog
		// stays open.
		if (col0 == 0) {
			UiResources
					.showMessage(60);
			return;
		}
		// With a range starting at column 3, item 1 maps to column 3 and item 2 to column 4.
		col0 = col0 + firstCol - 1; // index 0 is the empty item
		// An unused then-by key is passed as -1.
		if (col1 == 0) {
			col1 = -1;
		} else {
			col1 = col1 + firstCol - 1; // index 0 is the empty item
		}
		if (col2 == 0) {
			col2 = -1;
		} else {
			col2 = col2 + firstCol - 1; // index 0 is the empty item
		}

		// The directions are stored before sorting, and -1 (no radio selected) is stored as false,
		// the descending state initControls uses.
		sortSettings.allowEdit = getSortOrder() == 0;
		sortSettings.allowSelect = getThen1Order() == 0;
		sortSettings.allowFormat = getThen2Order() == 0;
		// The case flag comes from the check box's current state. mode comes from the stored
		// custom-order index, which only changes when the options dialog is confirmed or given an
		// item.
		sortSettings.dirty = optionsDialog.caseSensitiveCheck.isSelected();
		sortSettings.mode = optionsDialog.getCustomOrderIndex();

		SelectionCompoundEdit ce = null;
		try {
			// The edit is built with a clone of the selection. recordBefore runs before the sort
			// and recordAfter after it and after the selection is reset, and the result is posted
			// to the undo support as one "Sort" edit.
			ce = new SelectionCompoundEdit("Sort", flv, calcBook.getDocument2(),
					(RangeList)calcBook.getDocument2().getRangeList().clone());
			ce.recordBefore();
			ce.end();

			((SheetDocument)calcBook.getBook().getSheet(calcBook.getBook().getActiveSheetIndex())).applySearchOptions(
					col0,
					sortSettings.allowEdit, col1, sortSettings.allowSelect,
					col2, sortSettings.allowFormat,
					sortSettings.initialized, sortSettings.dirty,
					optionsDialog.getCustomLists());

			// Pushes the document's range list back to the view as its selection after the sort.
			flv.setSelection(calcBook.getDocument2().getRangeList());

			ce.recordAfter();
			sheetView.getUndoSupport().postEdit(ce);

			setVisible(false);
			dispose();
			calcBook.getBookView().repaint();
		} catch (CalcException e) {
			// Each known message maps to a warning box and any other message shows nothing; in
			// every case the dialog stays open.
			if (e.getMessage().equals("INVALID_MERGED_CELL")) {
				MessageBox.show((Component) calcBook, UiResources.getInvalidMergedCellMessage(),
						"Warning", JOptionPane.WARNING_MESSAGE);
			} else if (e.getMessage().equals(
					"MULTIPLE_SELECTION")) {
				MessageBox.show((Component) calcBook,
						UiResources.getMessage(13),
						calcBook.getApplicationName(), JOptionPane.WARNING_MESSAGE);
			} else if (e.getMessage().equals("NO_LIST")) {
				MessageBox.show((Component) calcBook, UiResources
						.getMessage(12),
						calcBook.getApplicationName(), JOptionPane.WARNING_MESSAGE);
			}
		} catch (EditException e) {
			// The edit is closed and posted even on failure. If the view's handler returns true,
			// the undo manager undoes it at once and the dialog stays open; otherwise the dialog
			// closes.
			ce.recordAfter();
			ce.end();
			sheetView.getUndoSupport().postEdit(ce);

			if (flv.handleEditException(e)) {
				calcBook.getActiveUndoManager().undo();
			} else {
				setVisible(false);
				dispose();
				calcBook.getBookView().repaint();
			}
		}
	}

	/**
	 * @see com.tf.calcview.dlgs.BaseDialog#listenEvents()
	 */
	protected void listenEvents() {
		// All combos and radios report here, but this class's own branch of actionPerformed acts
		// only on the options button and the two header radios.
		addKeyListener(this);
		sortByCombo.addActionListener(this);
		then1Combo.addActionListener(this);
		then2Combo.addActionListener(this);
		sortAscendingRadio.addActionListener(this);
		sortDescendingRadio.addActionListener(this);
		then1AscendingRadio.addActionListener(this);
		then1DescendingRadio.addActionListener(this);
		then2AscendingRadio.addActionListener(this);
		then2DescendingRadio.addActionListener(this);
		headerRowRadio.addActionListener(this);
		noHeaderRowRadio.addActionListener(this);
		optionsButton.addActionListener(this);
	}

	/**
	 * @see com.tf.calcview.dlgs.BaseDialog#init()
	 */
	protected void init() {
		// Loads the layout and its string resources through this class's loader.
		loadUI("com/tf/calc/resources/SortDlg.ui",
				"com.tf.calc.resources.DlgResource",
				getClass().getClassLoader());
	}
}
