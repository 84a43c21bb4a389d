/*
 * Shows one aggregate of the current selection (average, count of numbers, count of values, max,
 * min, sum, or nothing), chosen by an operation number stored in CalcPreferences. A selection
 * property change or a call to setOperation runs refreshStatus. It checks that the selection holds
 * more than one non-empty cell and at least one number, computes the aggregate through SUBTOTAL
 * with a mapped function code, and shows the action's short description, followed by "=" and the
 * result. paint also draws a one-pixel line along the top edge, colored according to the book's
 * high-contrast and dark mode options.
 */
package com.tf.calc.ui;

import com.tf.calc.CalcPreferences;
import com.tf.calc.action.StatusAverageAction;
import com.tf.calc.action.StatusCountAction;
import com.tf.calc.action.StatusCountaAction;
import com.tf.calc.action.StatusMaxAction;
import com.tf.calc.action.StatusMinAction;
import com.tf.calc.action.StatusNoneAction;
import com.tf.calc.action.StatusSumAction;
import com.tf.calc.func.CalcErrorValue;
import com.tf.calc.func.basic.math.SUBTOTAL;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.StatusBarBase;
import com.tf.calcview.util.ViewUtils;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.RangeList;
import com.tf.common.util.DialogUtils;
import com.tf.xcom.ccutil.StatusDisplay;

import java.awt.Color;
import java.awt.Graphics;
import java.beans.PropertyChangeEvent;

import javax.swing.Action;

public class StatusBar extends StatusBarBase implements StatusDisplay {
	/**
	 * The operation numbers run from 0 to 6; they index subtotalCodes and are the values stored in
	 * preferences.
	 */
	public static final int NONE = 0;
	public static final int AVERAGE = 1;

	public static final int COUNTA = 2;
	public static final int COUNT = 3;
	public static final int MAX = 4;
	public static final int MIN = 5;
	public static final int SUM = 6;

	/**
	 * SUBTOTAL function numbers, indexed by operation
	 */
	private static final int[] subtotalCodes = {
		0, 1, 3, 2, 4, 5, 9
	};
	
	/**
	 * Any value outside 0 to 6 throws IllegalArgumentException.
	 */
	private static String getActionDescription(int operation) {
		Action action = null;

		switch (operation) {
			case (MAX):
				action = StatusMaxAction.INSTANCE;
				break;

			case (MIN):
				action = StatusMinAction.INSTANCE;
				break;

			case (AVERAGE):
				action = StatusAverageAction.INSTANCE;
				break;

			case (COUNT):
				action = StatusCountAction.INSTANCE;
				break;

			case (COUNTA):
				action = StatusCountaAction.INSTANCE;
				break;

			case (NONE):
				action = StatusNoneAction.INSTANCE;
				break;

			case (SUM):
				action = StatusSumAction.INSTANCE;
				break;

			default:
				throw new IllegalArgumentException("Unknown operation");
		}

		return action.getValue(Action.SHORT_DESCRIPTION).toString();
	}

	/**
	 * Read and written only through the static isRefreshing and setRefreshing accessors.
	 */
	private boolean refreshing;

	public StatusBar() {
		super();
		installMouseListener();
	}

	private void installMouseListener() {
		addMouseListener(new ContextMenuMouseListener(this));
	}

	private double computeSubtotal(RangeList range) throws CalcErrorValue {
		// The stored operation selects the SUBTOTAL code, e.g. SUM (6) maps to 9 and COUNTA (2)
		// maps to 3; an index outside the table throws, and refreshStatus catches that.
		return SUBTOTAL.dispatchFunction(CalcViewRegistry.getActiveFrame().getBook().getActiveSheet(), subtotalCodes[CalcPreferences.getStatusBarPopupId()],
				range.getRanges());
	}

	/**
	 * Whether the selection holds more than one counted cell and at least one numeric cell.
	 */
	private boolean hasNumericSelection(RangeList rangeList) {
		CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
		if (frame == null) return false;
		CalcBook book = frame.getBook();
		if (book == null) return false;

		int cellCount = 0;
		int numericCellCount = 0;
		ActiveSheet activeSheet = book.getActiveSheet();
		CcDocumentRowRange[] ranges = rangeList.getRanges();
		
		int sheetFirstColumn = activeSheet.getFirstColumn();
		int sheetLastColumn = activeSheet.getLastColumn();
		int sheetFirstRow = activeSheet.getFirstRow();
		int sheetLastRow = activeSheet.getLastRow();
		
		int firstColumn, firstRow, lastColumn, lastRow = 0;
		for (int i = 0; i < ranges.length; i++) {
			// Each range is clipped to the sheet's used rows, e.g. rows 0..1000 on a sheet using
			// rows 3..10 scan only 3..10.
			firstRow = (sheetFirstRow > ranges[i].getFirstRow() ? sheetFirstRow : ranges[i].getFirstRow());
			lastRow = (sheetLastRow < ranges[i].getLastRow() ? sheetLastRow : ranges[i].getLastRow());
			
			// A range that lies wholly outside the used rows is skipped.
			if (firstRow > lastRow)
				continue;
			
			for (int r = firstRow; r <= lastRow; r++) {
				// The columns are clipped the same way, once for each row.
				firstColumn = (sheetFirstColumn > ranges[i].getFirstColumn() ?  sheetFirstColumn : ranges[i].getFirstColumn());
				lastColumn = (sheetLastColumn < ranges[i].getLastColumn() ? sheetLastColumn : ranges[i].getLastColumn());
				
				if (firstColumn > lastColumn)
					continue;
				
				for (int c = firstColumn; c <= lastColumn; c++) {
					// Empty cells are not counted at all, and numeric cells count toward both
					// totals.
					if (!activeSheet.isEmptyCell(r, c)) {
						cellCount++;
						if (activeSheet.isNumeric(r, c))
							numericCellCount++;
					}
				}
			}
		}

		// E.g. one number plus one text cell gives 2 and 1, which is true, but a single numeric
		// cell gives 1 and 1, which is false.
		return cellCount > 1 && numericCellCount > 0;
	}

	public void paint(java.awt.Graphics g) {
		// The usual painting steps run first, so the line below is drawn over the children.
		paintComponent(g);
		paintBorder(g);
		paintChildren(g);

		CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
		if (frame == null) return;

		CalcBook book = frame.getBook();
		if (book == null) return;

		if (book.getViewOptions().isHighContrast() || book.getViewOptions().isDarkMode()) {
			g.setColor(DialogUtils.LINE_COLOR);
		} else {
			g.setColor(Color.white);
		}

		// The line sits at y = 1 and spans the full width.
		g.drawLine(0, 1, getWidth(), 1);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);

		String propName = evt.getPropertyName();
		if (ViewUtils.isSelectionProperty(propName)) {
			// Only selection properties trigger a refresh, after the base class has handled the
			// event.
			refreshStatus();
		}
	}

	public void setOperation(int operation) {
		// The operation is stored before the refresh because refreshStatus reads it back from
		// preferences.
		CalcPreferences.setStatusBarPopupId(operation);
		refreshStatus();
	}

	private void refreshStatus() {
		CalcBook book = getFrame().getBook();

		if (book == null) return;
		RangeList range = book.getActiveSheet().getSelection();
		if (range == null) return;

		// With no operation, or a selection that fails hasNumericSelection, the status text is
		// cleared.
		if (CalcPreferences.getStatusBarPopupId() != NONE && hasNumericSelection(range)) {
			String result = "";

			try {
				Double doubleResult = new Double(computeSubtotal(range));
				// A whole value is shown without decimals, e.g. 12.0 becomes "12", while 12.5
				// stays "12.5"; values beyond the int range differ from their clamped intValue and
				// are shown as doubles.
				if (doubleResult.doubleValue() != doubleResult.intValue()) {
					result = Double.toString(doubleResult.doubleValue());
				} else result = Integer.toString(doubleResult.intValue());

			} catch (Exception e) {
				// Any failure, including CalcErrorValue, clears the text instead of showing a
				// partial result.
				setStatusText("");
				return;
			}

			// E.g. a description "Abc(x)" with a result of 12 is shown as "Abc=12".
			setStatusText(new StringBuffer().append(
					stripArgument(getActionDescription(CalcPreferences.getStatusBarPopupId()))).append("=")
					.append(result).toString());
		} else setStatusText("");
	}

	/**
	 * Drops the '(' and the two characters after it.
	 */
	private String stripArgument(String description) {
		// The description needs at least two characters after the '(', e.g. "Abc(x)" has '(' at
		// index 3, and keeping substring(0, 3) plus substring(6) gives "Abc".
		if (description != null && description.indexOf('(') > -1) {
			int index = description.indexOf('(');
			return new StringBuffer().append(description.substring(0, index))
					.append(description.substring(index + 3)).toString();
		}
		return description;
	}

	static boolean isRefreshing(StatusBar statusBar) {
		return statusBar.refreshing;
	}

	static boolean setRefreshing(StatusBar statusBar, boolean refreshing) {
		// Returns the value just stored.
		return statusBar.refreshing = refreshing;
	}
}
