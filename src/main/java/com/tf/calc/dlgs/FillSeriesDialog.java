/*
 * Dialog that gathers the options for filling a series of cells and runs the fill on the active
 * sheet. The constructor seeds the step field from seriesEditor.detectFillStep and preselects the
 * direction from seriesEditor, and the date type when the active cell has a date or time format.
 * The getters turn the radio buttons into integer codes and the text fields into Doubles. onOk
 * combines them into one call on seriesEditor, or into fillCells for the automatic type, and wraps
 * the change in a RangeUndoEdit. itemStateChanged keeps the date units, step and stop fields
 * enabled only where the chosen type uses them.
 */
package com.tf.calc.dlgs;

import com.tf.calc.CalcWindow;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.edit.CellRangeShift;
import com.tf.calc.edit.FillSeries;
import com.tf.calc.exception.CalcException;
import com.tf.calc.ui.UiResources;
import com.tf.calc.undo.RangeUndoEdit;
import com.tf.calc.view.CalcSheetView;
import com.tf.calc.view.CellEditorView;
import com.tf.calcedit.exception.EditException;
import com.tf.calcedit.exception.NameErrorException;
import com.tf.calcedit.exception.NoMemoryAndAbortSrcFileException;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.dlgs.BaseDialog;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.RangeList;
import com.tf.common.control.MessageBox;
import com.tf.common.debug.DebugFlags;
import com.tf.xcom.ccutil.FormatNumberUtil;
import com.tf.xcom.format.FormatType;
import com.tf.xcom.format.NumberParser;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 *  A dialog for filling a series.
 *  
 */
public class FillSeriesDialog extends BaseDialog implements KeyListener,
		ItemListener, FocusListener {

	/**
	 * Option buttons
	 */
	private JRadioButton rowRadio, colRadio, linearRadio, growthRadio,
			dateRadio, autoFillRadio, dayRadio, weekdayRadio, monthRadio,
			yearRadio;

	/**
	 * "Trend" check box
	 */
	private JCheckBox trendCheck;

	/**
	 * Step value text field
	 */
	JTextField stepField;

	/**
	 * Stop value text field
	 */
	private JTextField stopField;

	/**
	 * Set only by Cancel or Escape, so callers can tell those closes apart from OK through
	 * isCancelled.
	 */
	private boolean cancelled = false;

	private SheetDocument sheetDoc;
	/**
	 * Shared fill engine taken from the parent's CalcDocument; every fill, step detection and
	 * preview in this dialog goes through it.
	 */
	private FillSeries seriesEditor;

	/**
	 * @param parent
	 *            the owner window
	 * @param book
	 *            the sheet to fill
	 * @param modal
	 *            whether the dialog is modal
	 */
	public FillSeriesDialog(CalcWindow parent, SheetDocument book, boolean modal) {
		super(parent, modal);
		this.sheetDoc = book;
		// Relies on bindControls having assigned the radio buttons during the super constructor,
		// since initButtonGroups dereferences them.
		initButtonGroups();
		seriesEditor = ((CalcDocument) parent.getBook()).getEditData();
		// A null result leaves the "1" that bindControls put in the step field.
		Double pStep = seriesEditor.detectFillStep(book);

		if (pStep != null) {
			stepField.setText(FormatNumberUtil.format(pStep.doubleValue()));
			// Scrolls the field back to the start of the formatted text.
			stepField.setScrollOffset(0);
			stepField.setSelectionStart(0);
		}
		// Direction code 1 is rows, matching getFillDirection; any other value selects columns.
		if (seriesEditor.getDirection() == 1) {
			rowRadio.setSelected(true);
		} else {
			colRadio.setSelected(true);
		}

		// Preselect the date type when the active cell has a date-like number
		// format.
		short styleID = book.getCell(book.getSelection().getActiveCell().getRow(),
				book.getSelection().getActiveCell().getCol()).getStyleIndex();
		// The number format category of the active cell's style decides whether the date option is
		// preselected.
		int currentCategory = ((FormatType) book.getBook().getFormatTable()
				.getFormat(styleID)).getCategory();

		if (FormatType.isDateCategory(currentCategory)
				|| FormatType.isTimeCategory(currentCategory)) {
			dateRadio.setSelected(true);

			// Date steps are shown as whole numbers: a detected step of 2.6 rounds through
			// Math.round to 3 and is shown as that value.
			if (pStep != null) {
				// Show the step rounded to a whole number.
				Double step = new Double(Math.round((float) pStep
						.doubleValue()));
				stepField.setText(FormatNumberUtil.format(step.doubleValue()));
			}
		}
		// Window listener added last, once every control is set up.
		addWindowListener(new WindowActivationListener(this));
	}

	/**
	 * @see BaseDialog#loadResources()
	 */
	protected void loadResources() {
		loadLayout("com/tf/calc/resources/SeriesDlg.ui",
				"com.tf.calc.resources.DlgResource", this.getClass()
						.getClassLoader());
	}

	/**
	 * @see BaseDialog#bindControls()
	 */
	protected void bindControls() {
		rowRadio = (JRadioButton) getControl("IDC_SERIES_ROW");
		colRadio = (JRadioButton) getControl("IDC_SERIES_COL");
		linearRadio = (JRadioButton) getControl("IDC_SERIES_LINEAR");
		growthRadio = (JRadioButton) getControl("IDC_SERIES_GROWTH");
		dateRadio = (JRadioButton) getControl("IDC_SERIES_DATE");
		autoFillRadio = (JRadioButton) getControl("IDC_SERIES_AUTOFILL");
		dayRadio = (JRadioButton) getControl("IDC_SERIES_DAY");
		weekdayRadio = (JRadioButton) getControl("IDC_SERIES_WEEKDAY");
		monthRadio = (JRadioButton) getControl("IDC_SERIES_MONTH");
		yearRadio = (JRadioButton) getControl("IDC_SERIES_YEAR");
		trendCheck = (JCheckBox) getControl("IDC_SERIES_TREND");

		stepField = (JTextField) getControl("IDC_SERIES_STEPVALUE_TEXT");
		// Default step when no step is detected.
		stepField.setText("1");
		stopField = (JTextField) getControl("IDC_SERIES_STOPVALUE_TEXT");
	}

	/**
	 * @see BaseDialog#addListeners()
	 */
	protected void addListeners() {
		// The direction and date-unit radios get no item listener; only the four type radios and
		// the trend box change which controls are enabled.
		linearRadio.addItemListener(this);
		growthRadio.addItemListener(this);
		dateRadio.addItemListener(this);
		autoFillRadio.addItemListener(this);

		trendCheck.addItemListener(this);

		stepField.addFocusListener(this);
		stopField.addFocusListener(this);
	}

	/**
	 * Invoked when a component gains the keyboard focus.
	 */
	public void focusGained(FocusEvent e) {
		// Selecting the whole text on focus lets a typed value replace the step or stop value.
		if (e.getSource() instanceof JTextField) {
			((JTextField) e.getSource()).selectAll();
		}
	}

	/**
	 * Invoked when a component loses the keyboard focus.
	 */
	public void focusLost(FocusEvent e) {
	}

	/**
	 * Fills the series with defined parameters.
	 */
	protected void onOk() {
		CalcViewFrame calcViewFrame = getFrame();
		CalcSheetView view = (CalcSheetView) calcViewFrame.getBookView();
		SheetDocument book = (SheetDocument) view.getActiveSheet();
		// Selection before the fill; a clone of it goes into the undo edit.
		RangeList prevRng = book.getSelection();
		RangeList redoRng = null;
		int direction = getFillDirection();
		RangeUndoEdit fillSeriesUndoStruct = null;
		try {
		// The step and stop getters throw NumberFormatException with the message "STEP" or "STOP",
		// which the first catch block uses to focus the bad field.
		Double step = getStepValue();
		Double stop = getStopValue();
		int dateUnit = getDateUnit();
		boolean trend = isTrend();

		// With a stop value, the range returned by computeLinearPreview becomes the redo range of
		// the undo edit; without one, the edit gets only the previous selection.
		if (stop != null) {
			redoRng = seriesEditor.computeLinearPreview(book, direction, false,
					step, stop, dateUnit, trend, false);

			fillSeriesUndoStruct = new RangeUndoEdit("fill series undo !", view,
					book, (RangeList) prevRng.clone(), redoRng, false);
		} else
			fillSeriesUndoStruct = new RangeUndoEdit("fill series undo !", view,
					book, (RangeList) prevRng.clone());

			// Codes from getSeriesType: 3 linear, 4 growth, 5 date, 6 automatic fill; the last
			// argument false asks for an unforced fill.
			switch (getSeriesType()) {
			case 3:
				seriesEditor.fillLinear(book, direction, false, step, stop,
						trend, false);
				break;
			case 4:
				seriesEditor.fillGrowth(book, direction, false, step, stop,
						trend, false);
				break;
			case 5:
				seriesEditor.fillDate(book, direction, false, step, stop,
						dateUnit, false);
				break;
			case 6:
				fillCells(direction, false);
				break;
			default:
				if (DebugFlags.DEBUG) {
					System.out
							.println("ERROR : not supported type in FillSeriesDlg");
				}
				break;
			}

			// The undo edit is posted only after the fill returns, so a failed fill posts nothing
			// here.
			view.getUndoSupport().postEdit(fillSeriesUndoStruct);
			view.refresh();

			setVisible(false);
			dispose();
		} catch (NumberFormatException e) {
			MessageBox.showMessageDialog((Component) calcViewFrame,
					UiResources.getInvalidValueMessage(),
					calcViewFrame.getApplicationName(), 0);
			// Puts focus back in the field whose text could not be parsed, with its text selected
			// for retyping.
			if (e.getMessage().compareTo("STEP") == 0) {
				stepField.selectAll();
				stepField.requestFocus();
			} else if (e.getMessage().compareTo("STOP") == 0) {
				stopField.selectAll();
				stopField.requestFocus();
			}
		} catch (EditException e) {
			// Calls undo on the frame's active undo manager, then lets the cell editor handle the
			// exception; when it returns false, the fill runs again with the force flag true.
			calcViewFrame.getActiveUndoManager().undo();
			CellEditorView cellEditorView = (CellEditorView) calcViewFrame
					.getBookView().getCellEditor();
			if (!cellEditorView.handleEditException(e)) {
				// Repeat the fill, this time forcing it.
				try {
					// Values are read again from the controls, with the same type codes as the
					// first attempt.
					switch (getSeriesType()) {
					case 3:
						seriesEditor.fillLinear(book, direction, false,
								getStepValue(), getStopValue(), isTrend(), true);
						break;
					case 4:
						seriesEditor.fillGrowth(book, direction, false,
								getStepValue(), getStopValue(), isTrend(), true);
						break;
					case 5:
						seriesEditor.fillDate(book, direction, false,
								getStepValue(), getStopValue(), getDateUnit(),
								true);
						break;
					case 6:
						fillCells(getFillDirection(), true);
						break;
					default:
						if (DebugFlags.DEBUG) {
							System.out
									.println("ERROR : not supported type in FillSeriesDlg");
						}
						break;
					}
					// After a forced fill succeeds, the same undo edit is posted and the dialog
					// closes; the view is not refreshed here as it is in the normal path.
					view.getUndoSupport().postEdit(fillSeriesUndoStruct);
					setVisible(false);
					dispose();
				} catch (EditException ex) {
				} catch (NumberFormatException nfe) {
				} catch (CalcException ex) {
					// An EditException or NumberFormatException during the retry leaves the dialog
					// open with no message; only a CalcException shows message 37.
					UiResources.showMessage(37);
				}
			}
		} catch (CalcException e) {
			if (DebugFlags.DEBUG) {
				e.printStackTrace();
			}
			UiResources.showMessage(37);
		} catch (IllegalStateException e) {
			if (DebugFlags.DEBUG) {
				e.printStackTrace();
			}
			// An IllegalStateException closes the dialog without posting the undo edit.
			setVisible(false);
			dispose();
		}
	}

	/**
	 * Cancels the fill
	 */
	protected void onCancel() {
		cancelled = true;
		setVisible(false);
		dispose();
	}

	public final boolean isCancelled() {
		return cancelled;
	}

	/**
	 * Groups the option buttons and selects the defaults.
	 */
	private final void initButtonGroups() {
		// Three groups make the direction, type and date unit choices each exclusive; the defaults
		// are rows, linear and day.
		ButtonGroup group1 = new ButtonGroup();
		group1.add(rowRadio);
		group1.add(colRadio);

		ButtonGroup group2 = new ButtonGroup();
		group2.add(linearRadio);
		group2.add(growthRadio);
		group2.add(dateRadio);
		group2.add(autoFillRadio);

		ButtonGroup group3 = new ButtonGroup();
		group3.add(dayRadio);
		group3.add(weekdayRadio);
		group3.add(monthRadio);
		group3.add(yearRadio);

		rowRadio.setSelected(true);
		linearRadio.setSelected(true);
		dayRadio.setSelected(true);
	}

	/**
	 * Returns fill direction.
	 */
	public int getFillDirection() {
		// Direction codes: 1 rows, 2 columns, -1 when neither is selected.
		if (rowRadio.isSelected()) {
			return 1;
		} else if (colRadio.isSelected()) {
			return 2;
		}
		return -1;
	}

	/**
	 * Returns series type.
	 */
	public int getSeriesType() {
		// Type codes 3 to 6 match the cases in onOk; -1 falls to the default case there.
		if (linearRadio.isSelected()) {
			return 3;
		} else if (growthRadio.isSelected()) {
			return 4;
		} else if (dateRadio.isSelected()) {
			return 5;
		} else if (autoFillRadio.isSelected()) {
			return 6;
		}
		return -1;
	}

	/**
	 * Returns date unit.
	 */
	public int getDateUnit() {
		// Date unit codes 8 to 11 in the order day, weekday, month, year.
		if (dayRadio.isSelected()) {
			return 8;
		} else if (weekdayRadio.isSelected()) {
			return 9;
		} else if (monthRadio.isSelected()) {
			return 10;
		} else if (yearRadio.isSelected()) {
			return 11;
		}
		return -1;
	}

	/**
	 * Returns true if "Trend" check box was marked.
	 */
	public boolean isTrend() {
		return trendCheck.isSelected();
	}

	/**
	 * Returns step value.
	 * 
	 * @throws NumberFormatException
	 *             on wrong entered value
	 */
	public Double getStepValue() throws NumberFormatException {
		// An empty field returns null, which onOk passes on as "no value". Text such as "2.5" is
		// read by the Double constructor; anything it rejects gets a second try through
		// NumberParser with the document's format options.
		if (stepField != null && stepField.getText().compareTo("") != 0) {
			try {
				return new Double(stepField.getText());
			} catch (NumberFormatException e) {
			}

			// Not a plain number; parse it with the document's formats. A failure names the field.
			try {
				return new Double(NumberParser.parse(stepField.getText(),
						sheetDoc.getBook().getFormatOptions()));
			} catch (NumberFormatException e) {
				// Replaces the parser's message with "STEP" so onOk knows which field to focus.
				throw new NumberFormatException("STEP");
			}
		}

		return null;
	}

	/**
	 * Returns stop value.
	 * 
	 * @throws NumberFormatException
	 *             on wrong entered value
	 */
	public Double getStopValue() throws NumberFormatException {
		if (stopField != null && stopField.getText().compareTo("") != 0) {
			try {
				return new Double(stopField.getText());
			} catch (NumberFormatException e) {
			}

			// Not a plain number; parse it with the document's formats. A failure names the field.
			try {
				return new Double(NumberParser.parse(stopField.getText(),
						sheetDoc.getBook().getFormatOptions()));
			} catch (NumberFormatException e) {
				// The stop field's failure is tagged "STOP" in the same way.
				throw new NumberFormatException("STOP");
			}
		}
		return null;
	}

	/**
	 * Sets fill direction of the dialog.
	 */
	public void setDirection(int direction) {
		// Uses the same codes as getFillDirection; other values change nothing.
		if (direction == 2) {
			colRadio.setSelected(true);
		} else if (direction == 1) {
			rowRadio.setSelected(true);
		} else if (DebugFlags.DEBUG) {
			System.out
					.println("ERROR : not supported direction setting in FillSeriesDlg");
		}
	}

	/**
	 * Automatically fills cells.
	 */
	private void fillCells(int dir, boolean force) throws EditException {
		// Fills each selected range in turn. The index moves on only after a range succeeds, and
		// either handled error stops the loop, so later ranges stay unfilled. Any other
		// EditException propagates to onOk.
		RangeList inRng = sheetDoc.getSelection();
		int n = 0;
		while (n < inRng.getRangeCount()) {
			CellRangeShift cmd = null;
			// Column direction (2) shifts with mode 2 over a row count from getStartCount; rows
			// use mode 3 over a column count from getEndCount.
			if (dir == 2) {
				cmd = new CellRangeShift(sheetDoc, inRng.getRange(n),
						seriesEditor, 2, false,
						getStartCount(sheetDoc, inRng.getRange(n)),
						false);
			} else {
				cmd = new CellRangeShift(sheetDoc, inRng.getRange(n),
						seriesEditor, 3, false,
						getEndCount(sheetDoc, inRng.getRange(n)), false);
			}
			try {
				cmd.apply(force);
				((CellEditorView) getFrame().getBookView().getCellEditor())
						.setSelection(sheetDoc.getSelection());
				n++;
			} catch (NoMemoryAndAbortSrcFileException exep) {
				UiResources.showMessage(36);
				break;
			} catch (NameErrorException exep) {
				((CellEditorView) getFrame().getBookView()
						.getCellEditor()).showNameErrorMessage();
				break;
			}
		}
	}

	/**
	 * Counts rows from the range's start row to the last data row: start row 3 and last data row 7
	 * give 7 - 2 = 5.
	 */
	private int getStartCount(SheetDocument sheetDoc, CcDocumentRowRange rgn) {
		int count = sheetDoc.getLastDataRow(rgn);
		count -= rgn.getStartRow() - 1;
		return count;
	}

	/**
	 * Starts at the start column, takes the largest last column over the range's non-null rows and
	 * clamps it to the end column, then converts it to a count. For columns 2 to 6 with rows
	 * ending at 4 and 9, the count is 9, clamped to 6, and 6 - 1 = 5.
	 */
	private int getEndCount(SheetDocument sheetDoc, CcDocumentRowRange rgn) {
		int count = rgn.getStartCol();
		for (int i = rgn.getStartRow(); i <= rgn.getEndRow(); i++) {
			if (sheetDoc.getRow(i) != null) {
				count = Math.max(count, sheetDoc.getRow(i).getLastColumn());
				if (count >= rgn.getEndCol()) {
					count = rgn.getEndCol();
				}
			}
		}
		return count -= rgn.getStartCol() - 1;
	}

	/**
	 * Escape closes the dialog the same way onCancel does, setting the cancelled flag.
	 */
	public void keyReleased(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
			cancelled = true;
			setVisible(false);
			dispose();
		}
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	/**
	 * In a ButtonGroup, the previous button's DESELECTED event comes before the new button's
	 * SELECTED event, so the new selection sets the final state. For example, moving from
	 * automatic fill to linear first re-enables everything, then disables the date units.
	 */
	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		if (source == linearRadio) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				setDateUnitsEnabled(false);
			} else {
				setDateUnitsEnabled(true);
			}
		} else if (source == growthRadio) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				setDateUnitsEnabled(false);
			} else {
				setDateUnitsEnabled(true);
			}
		} else if (source == dateRadio) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				setDateUnitsEnabled(true);
			} else {
				setDateUnitsEnabled(false);
			}
		} else if (source == autoFillRadio) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				setDateUnitsEnabled(false);
				stepField.setEnabled(false);
				stopField.setEnabled(false);
			} else {
				setDateUnitsEnabled(true);
				stepField.setEnabled(true);
				stopField.setEnabled(true);
			}
		} else if (source == trendCheck) {
			// Checking trend forces linear if date or automatic fill was selected, then disables
			// those two options and the step and stop fields; growth stays available.
			if (e.getStateChange() == ItemEvent.SELECTED) {
				if (dateRadio.isSelected() || autoFillRadio.isSelected()) {
					linearRadio.setSelected(true);
				}
				setSeriesOptionsEnabled(false);
			} else {
				setSeriesOptionsEnabled(true);
			}
		}
	}

	/**
	 * Enables or disables the four date unit radios together.
	 */
	private void setDateUnitsEnabled(boolean enabled) {
		dayRadio.setEnabled(enabled);
		weekdayRadio.setEnabled(enabled);
		monthRadio.setEnabled(enabled);
		yearRadio.setEnabled(enabled);
	}

	/**
	 * Disables the two series types that trend does not allow and both value fields, or enables
	 * them again.
	 */
	private void setSeriesOptionsEnabled(boolean enabled) {
		dateRadio.setEnabled(enabled);
		autoFillRadio.setEnabled(enabled);
		stepField.setEnabled(enabled);
		stopField.setEnabled(enabled);
	}
}
