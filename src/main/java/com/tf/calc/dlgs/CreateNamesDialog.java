package com.tf.calc.dlgs;

import com.tf.calc.CalcWindow;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.doc.SheetObjectList;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.dlgs.BaseDialog;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRange;
import com.tf.ccdoc.RangeReference;
import com.tf.common.control.MessageBox;
import com.tf.xcom.format.FormatType;

import java.awt.Component;

import javax.swing.JCheckBox;

/**
 * The create name dialog.
 */
public class CreateNamesDialog extends BaseDialog {

	/** Top check box */
	private JCheckBox topCheck;

	/** Left check box */
	private JCheckBox leftCheck;

	/** Bottom check box */
	private JCheckBox bottomCheck;

	/** Right check box */
	private JCheckBox rightCheck;
	
	/** Spreadsheet */
	private CalcWindow app;
	
	/**
	 * Create the create name dialog.
	 */
	public CreateNamesDialog(CalcWindow app, boolean isModal) {
	  super(app, isModal);

		this.app = app;

		// Runs in the constructor, so the preselected boxes reflect the selection when the dialog
		// opens.
		initSelections();
	}

	/**
	 * Load the UI layout.
	 */
	protected void loadLayout() {
	  loadResource("com/tf/calc/resources/CreateNamesDlg.ui",
	                                 "com.tf.calc.resources.DlgResource", this.getClass().getClassLoader());
	}

	/**
	 * Creates each controls.
	 */
	protected void createControls() {
	  // check boxes
		topCheck = (JCheckBox) getControl("IDC_CREATENAMES_TOP");
		leftCheck = (JCheckBox) getControl("IDC_CREATENAMES_LEFT");
		bottomCheck = (JCheckBox) getControl("IDC_CREATENAMES_BOTTOM");
		rightCheck = (JCheckBox) getControl("IDC_CREATENAMES_RIGHT");
	}

	/**
	 * Register event handlers.
	 */
	protected void registerListeners() {
	}

	/**
	 * This method will be called if OK has been chosen.
	 */
	protected void onOk() {
		CalcViewFrame frame = CalcViewRegistry.getCurrent();
		try {
			createNames();
		} catch (Exception e) {
			MessageBox.showMessage((Component) app, UiResources.getMessage(10),
					frame.getApplicationName(), 0);
		}

		// Disposed whether or not creating the names failed.
		dispose();
	}

	/**
	 * This method will be called if Cancel has been chosen.
	 */
	protected void onCancel() {
		setVisible(false);
		dispose();
	}

	/////////////////////////////////////
	//         Private Methods        //
	////////////////////////////////////

	private void initSelections() {

		// If the range is described, the check boxes that have unique content
		// are
		// selected.
		CcDocumentRowRange rowRange = app.getBook().getSheet(
				app.getBook().getActiveSheetIndex()).getSelection().getRange(0);

		// Despite their names, sX and eX are the first and last rows and sY and eY the first and
		// last columns. hasContent and the other helpers take (row, column).
		int sX = rowRange.getFirstRow();
		int eX = rowRange.getLastRow();
		int sY = rowRange.getFirstColumn();
		int eY = rowRange.getLastColumn();

		final int NONE = 0;
		final int TOP = 1;
		final int LEFT = 2;
		final int RIGHT = 3;
		final int BOTTOM = 4;

		int uniqueRow = NONE;
		int uniqueColumn = NONE;

		// Zero means a single row or column. For example, rows 2..5 give rowSize 3.
		int rowSize = eX - sX;
		int colSize = eY - sY;

    if (rowSize > 0)
		{
			// For a block, the corner cells themselves are not tested, only their two inner
			// neighbours. For rows 2..5 and columns 1..3, the top-left test reads (3, 1) and (2,
			// 2). The first corner whose neighbours both have content sets two boxes and ends the
			// method.
			if (colSize > 0)
			{
				// 범위를 네개의 모서리 셀에 대한 사각 구간으로 정의한다.
				// 왼쪽 위 모서리를 확인한다.
				boolean result_1 = hasContent(sX + 1, sY);
				boolean result_2 = hasContent(sX, sY + 1);
				// 오른쪽 위 모서리를 확인한다.
				boolean result_3 = hasContent(sX + 1, eY);
				boolean result_4 = hasContent(sX, eY - 1);
				// 왼쪽 아래 모서리를 확인한다.
				boolean result_5 = hasContent(eX - 1, sY);
				boolean result_6 = hasContent(eX, sY + 1);
				// 오른쪽 아래 모서리를 확인한다.
				boolean result_7 = hasContent(eX - 1, eY);
				boolean result_8 = hasContent(eX, eY - 1);

				if (result_1 && result_2) // 왼쪽 위 모서리 확인
				{
				  topCheck.setSelected(true);
          leftCheck.setSelected(true);
					return;
				}

        if (result_3 && result_4) // 오른쪽 위 모서리 확인
				{
				  topCheck.setSelected(true);
          rightCheck.setSelected(true);
					return;
				}

        if (result_5 && result_6) // 왼쪽 아래 모서리 확인
				{
          leftCheck.setSelected(true);
          bottomCheck.setSelected(true);
					return;
				}

        if (result_7 && result_8) // 오른쪽 아래 모서리 확인
				{
          rightCheck.setSelected(true);
          bottomCheck.setSelected(true);
					return;
				}

				// 다른 셀의 내용을 확인해야 할때 첫 번재와 마지막 행과 열의 첫 번재와 마지막
				// 열을 확인한다.

				// 처음과 끝 두 개의 행을 확인한다.
				result_1 = hasContent(sX, sY);
				// Fallback on the four corner cells themselves. Both top corners set Top,
				// otherwise both bottom corners set Bottom. Columns are judged independently in
				// the same way.
				result_2 = hasContent(sX, eY);
				result_3 = hasContent(eX, sY);
				result_4 = hasContent(eX, eY);

				if (result_1 && result_2)// 첫 행의 두 셀을 확인
					uniqueRow = TOP;
				else if (result_3 && result_4)// 마지막 행의 두 셀을 확인
					uniqueRow = BOTTOM;

				if (result_1 && result_3)// 첫 열의 두 셀을 확인
					uniqueColumn = LEFT;
				else if (result_2 && result_4)// 마지막 열의 두 셀을 확인
					uniqueColumn = RIGHT;
			} else {

        // One column of several rows: content in the first cell picks Top, otherwise content in
        // the last cell picks Bottom.
        if (hasContent(sX, sY)) {
          topCheck.setSelected(true);
          return;
        }

        if (hasContent(eX, sY)) {
          bottomCheck.setSelected(true);
          return;
        }
			}
		} else {
			if (colSize > 0) {
				// One row of several columns: first cell picks Left, otherwise the last cell picks
				// Right. A single cell selects nothing.
				if (hasContent(sX, sY)) {
          leftCheck.setSelected(true);
          return;
        }

        if (hasContent(sX, eY)) {
          rightCheck.setSelected(true);
          return;
				}
			}
		}

		switch (uniqueRow) {
		case TOP:
          topCheck.setSelected(true);
					break;
		case BOTTOM:
          bottomCheck.setSelected(true);
					break;
		}

		switch (uniqueColumn) {
		case LEFT:
          leftCheck.setSelected(true);
					break;
		case RIGHT:
          rightCheck.setSelected(true);
					break;
		}
	}

	// 셀의 텍스트와 수식을 확인하는 메소드
	private boolean hasContent(int x, int y) {
    SheetDocument sheet = app.getDocument2();
		int type = sheet.getNumberFormat(x, y).getFormatType();

		// A cell counts as having content when it holds text or when its format type passes both
		// FormatType checks.
		boolean hasNumberFormat = FormatType.isNumberFormat(type)
        && FormatType.isLabelFormat(type);
	    boolean hasContent = sheet.hasText(x, y);

		// 셀이 텍스트 내용이나 수식을 가질때만 true를 반환한다.
		return hasContent || hasNumberFormat;
	}

	// 텍스트가 있는 경우 텍스트를 가져온다.
	private String getCellText(int recordIndex, int columnIndex) {
		// Null when the cell has no content; callers skip such cells.
		String label = null;

		if (hasContent(recordIndex, columnIndex)) {
      label = SheetObjectList.toIdentifier(app.getDocument2().getCellText(recordIndex, columnIndex));
		}

		return label;
	}

	// 이 메소드는 확인 버튼 이벤트에 의해 동작한다.
	private void createNames() throws Exception {

		CcDocumentRowRange rowRange = app.getDocument2().getSelection()
				.getRange(0);

		// These two exceptions are thrown outside the inner try, so they reach onOk and show
		// message 10.
		if (rowRange.isWholeColumn() && (topCheck.isSelected() || bottomCheck.isSelected()))
			throw new Exception();

		if (rowRange.isWholeRow() && (leftCheck.isSelected() || rightCheck.isSelected()))
			throw new Exception();

		int sX = rowRange.getFirstRow();
		int eX = rowRange.getLastRow();
		int sY = rowRange.getFirstColumn();
		int eY = rowRange.getLastColumn();

		// If Top row is not included, startRow becomes Top row.
		// else startRow becomes the next row.
		int rowStart = topCheck.isSelected() ? (sX + 1) : sX;
		// If Bottom row is not included, rowEnd becomes Bottom row.
		// else rowEnd becomes the previous row.
		int rowEnd = bottomCheck.isSelected() ? (eX - 1) : eX;
		// Label rows and columns are excluded from the ranges. For example, rows 2..5 with only
		// Top checked give data rows 3..5.
		int columnStart = leftCheck.isSelected() ? (sY + 1) : sY;
		int columnEnd = rightCheck.isSelected() ? (eY - 1) : eY;

		try {
			// 선택된 모든 셀의 범위에 이름을 할당한다.
			if (leftCheck.isSelected()) {
				// Each row is named from its label cell and covers that row from columnStart to
				// columnEnd. With only Left checked, row 3 names (3, sY+1)..(3, eY).
				for (int r = rowStart; r <= rowEnd; r++) {
					createNameForRange(r, sY, r, columnStart, r, columnEnd);
				}
			}
			if (topCheck.isSelected()) {
				for (int c = columnStart; c <= columnEnd; c++) {
					createNameForRange(sX, c, rowStart, c, rowEnd, c);
				}
			}
			if (rightCheck.isSelected()) {
				for (int r = rowStart; r <= rowEnd; r++) {
					createNameForRange(r, eY, r, columnStart, r, columnEnd);
				}
			}
			if (bottomCheck.isSelected()) {
				for (int c = columnStart; c <= columnEnd; c++) {
					createNameForRange(eX, c, rowStart, c, rowEnd, c);
				}
			}

			// If Left is selected, a corner cell label exist in both top & bottom
			// sides
			if (leftCheck.isSelected()) {
				// A checked corner pair names the whole inner block after the corner cell's label.
				if (topCheck.isSelected()) {
					createNameForRange(sX, sY, rowStart, columnStart, rowEnd,
							columnEnd);
				}
				if (bottomCheck.isSelected()) {
					createNameForRange(eX, sY, rowStart, columnStart, rowEnd,
							columnEnd);
				}
			}

			// If Right is selected, a corner cell label exist in both top & bottom
			// sides
			if (rightCheck.isSelected()) {
				if (topCheck.isSelected()) {
					createNameForRange(sX, eY, rowStart, columnStart, rowEnd,
							columnEnd);
				}
				if (bottomCheck.isSelected()) {
					createNameForRange(eX, eY, rowStart, columnStart, rowEnd,
							columnEnd);
				}
			}
		} catch (Exception e) {
			// Exceptions from createNameForRange, including a cancel in the confirm box, stop the
			// remaining names here. They are only printed, and onOk shows no message for them.
			e.printStackTrace();
		}
	}

	private void createNameForRange(int recordIndex, int columnIndex,
			int rowStart, int columnStart, int rowEnd, int columnEnd) throws Exception {

		CalcDocument book = (CalcDocument) app.getBook();
		CalcViewFrame frame = CalcViewRegistry.getCurrent();

		String label = getCellText(recordIndex, columnIndex);

		if (label != null) {

			// -1 means the name is new, so it is added for the range on the active sheet.
			int rn = app.getBook().findName(label);

			if(rn == -1) {
				book.addNamedRange(label,
	          new CellRange(app.getBook().getActiveSheetIndex(), rowStart,
				    columnStart, rowEnd, columnEnd));
	      return;
			}
			
			byte[] exRef = app.getBook().getName(rn).getFormula();
	        boolean seq = RangeReference.matches(app.getBook(), exRef,
	          app.getBook().getActiveSheetIndex(), rowStart, columnStart, rowEnd, columnEnd);

			// A name that already refers to exactly this range is left as it is, without asking.
			if (!seq) {
				// 이름들과 범위들이 일치하지 않음 경고 메시지 박스 띄우기
				String labelString = label + UiResources.getMessage(9);
				int msgResult = MessageBox.showConfirm((Component) app, labelString, frame.getApplicationName(), 1, 1);
				// Result 0 repoints the name to the new range and resets its flags to 0. Results 2
				// and -1 abort all remaining names. Any other result keeps the old name and moves
				// on.
				if(msgResult == 0){
	                byte[] ref2 = RangeReference.create(app.getBook(),
		              app.getBook().getActiveSheetIndex(),
	                  rowStart, columnStart, rowEnd, columnEnd);
				  
					app.getBook().getName(rn).setFormula(ref2);
					app.getBook().getName(rn).setFlags(0);
			  	} else if(msgResult == 2 || msgResult == -1) {

				// 만약 취소되거나 창이 닫히면 이름 생성은 멈추게 된다 그리고 예외 처리된다.
				throw new Exception();
			}
			  
		  }
		}
	}
}
