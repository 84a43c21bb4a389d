/*
 * Drives a cell formatting dialog with tabbed pages for number format, alignment, font, border,
 * pattern and protection. Pages are bound from the loaded UI resource and filled from the current
 * selection by loadPagesFromDocument. On OK they are validated, collected into one CalcEditEdit
 * and applied to the sheet document. Only pages reporting a change contribute, and merging or
 * unmerging is added as an extra step after the page values. The apply is wrapped in a
 * SelectionCompoundEdit posted to the view's undo support, and the chosen tab is written back to
 * the sheet view on close or OK.
 */
package com.tf.calc.dlgs;

import com.tf.calc.CalcWindow;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.CellRangeEditor;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.ui.UiResources;
import com.tf.calc.undo.SelectionCompoundEdit;
import com.tf.calc.view.CalcSheetView;
import com.tf.calc.view.CellEditorView;
import com.tf.calcedit.edit.CalcEditEdit;
import com.tf.calcedit.edit.CellFormatReader;
import com.tf.calcedit.exception.EditException;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.dlgs.BaseDialog;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.RangeList;
import com.tf.ccformula.ErrorValue;
import com.tf.common.control.MessageBox;
import com.tf.xcom.ccformat.dlgs.FormatMessages;
import com.tf.xcom.ccformat.dlgs.FormatPageListener;
import com.tf.xcom.ccformat.dlgs.TabPageFont;
import com.tf.xcom.ccformat.dlgs.TabPageFormat;
import com.tf.xcom.ccutil.DialogHandler;
import com.tf.xcom.ccutil.NumericValue;
import com.tf.xcom.format.FormatType;

import java.awt.Component;
import java.awt.event.ComponentEvent;
import java.text.DecimalFormat;

import javax.swing.JTabbedPane;

/**
 * 셀 서식을 지정하기 위한 다이얼로그
 */
public class FormatCellsDialog extends BaseDialog implements DialogHandler, FormatPageListener {

	/**
	 * Tab positions in the tabbed pane; the border tab is addressed by the literal index 3 in
	 * addBorderTabListener.
	 */
	public static final int TAB_NUMBER = 0;
	public static final int TAB_ALIGNMENT = 1;
	public static final int TAB_FONT = 2;
	TabPageFormat numberPage;
	TabPageFormatCellsAlignment alignmentPage;
	TabPageFont fontPage;
	TabPageFormatCellsBorder borderPage;
	TabPageFormatCellsPattern patternPage;
	TabPageFormatCellsProtection protectionPage;
	/**
	 * Shows the font size with at most two decimals and no trailing zeros: 11.0 becomes "11" and
	 * 10.5 becomes "10.5".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.##");

	/** 탭들을 관장한다. */
	JTabbedPane tabbedPane;
	/** 셀서식대화상자 호출한 메인프레임 */
	CalcWindow calcFrame;
	/** TabbedPane에서 선택된 Tab */
	int tabIndex;

	/**
	 * Constructor
	 */
	public FormatCellsDialog(CalcWindow frame, boolean modal, int selectedTabIndex) {
		super(frame, modal);
		// calcFrame is still null while the superclass constructor runs; it is set here before
		// initPages, which reads the book through it.
		this.calcFrame = frame;

		// tabbedPane and the pages must already be bound here, since initPages uses them at once;
		// the page fields have no initializers, so values set while the superclass constructor
		// runs are not cleared.
		initPages(selectedTabIndex);
	}

	/** 대화상자의 로딩과정에서 파라미터를 뽑아 쓰는 작업 및 UI 컴폰넌트의 초기화를 한다. */
	private void initPages(int selectedTabIndex) {
		// Loading from param and initializing UI components
		CalcDocument book = (CalcDocument) calcFrame.getBook();

		// select the tab which was selected.
		tabbedPane.setSelectedIndex(selectedTabIndex);

		// init FontPage by given formatOptions
		fontPage.setFormatOptions(calcFrame.getBook().getFormatOptions());

		// setDocument precedes loadBorders, which reads the borders of the current selection
		// ranges.
		borderPage.setDocument(book);
		borderPage.loadBorders(calcFrame.getDocument2().getSelectionRanges());

		patternPage.setFormatOptions(book.getFormatOptions());

		// granting a default focus on [OK] button.
		getRootPane().setDefaultButton(okButton);
	}

	// Invoked when a tab page is shown.
	public void componentShown(ComponentEvent e) {
		// Only the number and font tabs refresh on show; any other selected tab does nothing.
		switch (tabbedPane.getSelectedIndex()) {
			case TAB_NUMBER:
				numberPage.refreshPage();
				break;
			case TAB_FONT:
				fontPage.updatePage();
				break;
		}
	}

	/**
	 * 대화상자의 각종 컨트롤을 바인딩한다.
	 */
	protected void bindControls() {
		// do binding control between Dialog component and each components.
		numberPage = (TabPageFormat) getControl("IDC_FORMATCELLS_NUMBER");
		// Each id is looked up in the dialog loaded by loadResources, and each cast assumes the
		// control type declared there.
		alignmentPage = (TabPageFormatCellsAlignment) getControl("IDC_FORMATCELLS_ALIGNMENT");
		fontPage = (TabPageFont) getControl("IDD_FORMATCELLS_FONT");
		borderPage = (TabPageFormatCellsBorder) getControl("IDC_FORMATCELLS_BORDER");
		patternPage = (TabPageFormatCellsPattern) getControl("IDC_FORMATCELLS_PATTERNS");
		tabbedPane = (JTabbedPane) getControl("IDC_FORMATCELLS_TABBEDPANE");
		protectionPage = (TabPageFormatCellsProtection) getControl("IDC_FORMATCELLS_PROTECTION");

		// 번호 탭에 리스너를 붙인다.
		numberPage.addPageListener(this);
	}

	public final TabPageFont getFontPage() {
		return fontPage;
	}

	/**
	 * 대화상자를 닫는다.
	 */
	protected void onClose() {
		CalcSheetView bookView = (CalcSheetView) calcFrame.getBookView();

		// Stores the selected tab on the sheet view only when it differs, then hides the dialog
		// without applying any page.
		if (bookView.getFormatTabIndex() != tabbedPane.getSelectedIndex()) {
			bookView.setFormatTabIndex(tabbedPane.getSelectedIndex());
		}

		setVisible(false);
	}

	protected void onOk() {
		CalcSheetView bookView = (CalcSheetView) calcFrame.getBookView();
		// check the input validity and apply.
		if (validateInput()) {
			// Runs only when validation passes; otherwise the dialog stays visible. The compound
			// edit is built on a clone of the current selection, records the state before the
			// change, and is closed with end before the apply.
			SelectionCompoundEdit edit = new SelectionCompoundEdit("Column Width",
					(CellEditorView) calcFrame.getBookView().getCellView(), calcFrame.getDocument2(),
					(RangeList) calcFrame.getDocument2().getSelectionRanges().clone(), true);
			edit.storeBefore();
			edit.end();

			// apply changes
			try {
				applyEdits();
				edit.storeAfter();
				bookView.getUndoSupport().postEdit(edit);
			} catch (EditException e) {
				// On failure the edit is still completed and posted; if the cell view reports it
				// handled the exception, the active undo manager is asked to undo.
				edit.storeAfter();
				bookView.getUndoSupport().postEdit(edit);
				if (((CellEditorView) calcFrame.getBookView().getCellView()).handleEditException(e))
					calcFrame.getActiveUndoManager().undo();
			}

			// commitFormat runs after both the success and the failure path.
			numberPage.commitFormat();

			// Repaints only when hasChanges sees a modified page.
			if (hasChanges()) {
				// redraw cells
				bookView.invalidateCells();
				bookView.repaint();
			}

			// set the tab selection
			if (bookView.getFormatTabIndex() != tabbedPane.getSelectedIndex())
				bookView.setFormatTabIndex(tabbedPane.getSelectedIndex());

			setVisible(false);
		}
	}

	/**
	 * Attaches show listeners to the number, font and border tab components by index, so the tab
	 * order in the UI resource must match these positions.
	 */
	protected void addListeners() {
		// 번호 탭
		this.addNumberTabListener();
		// 글자 탭
		this.addFontTabListener();
		this.addBorderTabListener();
	}

	private void addNumberTabListener() {
		tabbedPane.getComponentAt(TAB_NUMBER).addComponentListener(new ShownRefreshAdapter(this));
	}

	private void addFontTabListener() {
		tabbedPane.getComponentAt(FormatCellsDialog.TAB_FONT).addComponentListener(new ShownUpdateAdapter(this));
	}

	private void addBorderTabListener() {
		// Position 3 is the border tab and has no named constant.
		tabbedPane.getComponentAt(3).addComponentListener(new SheetVisibilityAdapter(this));
	}

	protected void loadResources() {
		// Loads the dialog layout and string resources through this class's loader.
		loadDialog("com/tf/calc/resources/FormatCellsDlg.ui", "com.tf.calc.resources.DlgResource", getClass().getClassLoader());
	}

	/**
	 * 문서로 부터 다이얼로그 각 페이지로 속성 정보를 가져온다.
	 */
	public void loadPagesFromDocument() {
		CalcDocument book = (CalcDocument) calcFrame.getBook();
		CellFormatReader session = new CellFormatReader(book);
		// read() is called before any getter, so every value below reflects the current selection.
		session.read();
		RangeList range = calcFrame.getDocument2().getSelectionRanges();

		// AlignmentPage
		alignmentPage.setHorizontalAlign(session.getHorizontalAlign());
		alignmentPage.setVerticalAlign(session.getVerticalAlign());
		alignmentPage.setIndent(session.getIndent());
		alignmentPage.setWrapText(session.getWrapText());
		alignmentPage.setTextRotation(session.getTextRotation());
		alignmentPage.setMergeCells(session.getMergeCells());

		// PatternPage
		patternPage.setPattern(session.getPatternColor(), session.getPatternBackColor(), session.getPattern());

		// ProtectionPage
		protectionPage.setLockState(session.getLocked());
		protectionPage.setHiddenState(session.getHidden());

		// BorderPage
		borderPage.setBorders(range, session.getTopBorderStyle(), session.getTopBorderColor(),
				session.getLeftBorderStyle(), session.getLeftBorderColor(), session.getBottomBorderStyle(),
				session.getBottomBorderColor(), session.getRightBorderStyle(), session.getRightBorderColor(),
				session.getDiagonalDownStyle(), session.getDiagonalDownColor(), session.getDiagonalUpStyle(),
				session.getDiagonalUpColor(), session.getInsideVerticalStyle(),
				session.getInsideHorizontalStyle(), session.getInsideColor());

		// NumberPage
		NumericValue cellType = calcFrame.getDocument2().getCell(range.getActiveRow(), range.getActiveColumn());
		// The number page previews the active cell's value: text gives a String, a boolean a
		// Boolean, an error its text and a number a Double, while any other cell kind leaves it
		// null.
		Object cellValue = null;
		if (cellType.isText()) {
			cellValue = calcFrame.getDocument2().getCellText(range.getActiveRow(), range.getActiveColumn());
		} else if (cellType.isBoolean()) {
			cellValue = new Boolean(calcFrame.getDocument2().getBooleanValue(range.getActiveRow(), range.getActiveColumn()));
		} else if (cellType.isError()) {
			cellValue = ErrorValue.valueOf(calcFrame.getDocument2().getErrorCode(range.getActiveRow(), range.getActiveColumn())).getText();
		} else if (cellType.isNumber()) {
			cellValue = new Double(calcFrame.getDocument2().getNumberValue(range.getActiveRow(), range.getActiveColumn()));
		}

		String formatString = null;
		// A format index of -1 leaves formatString null and skips the table lookup.
		if (session.getFormatIndex() != -1) {
			formatString = ((FormatType) calcFrame.getBook().getFormatTable().get(session.getFormatIndex())).toPattern(true);
		}

		numberPage.setValues(cellValue, formatString, book.getOptions().getDateSystem(), book.getFormatTable(),
				book.getFormatLocale());

		// FontPage
		fontPage.selectFont(session.getFontName());
		fontPage.selectFont(session.getCharset());

		// A size of -1 leaves the size box empty; otherwise 12.0, for example, is shown as "12".
		if (session.getFontSize() == -1.0f) {
			fontPage.setFontSizeText("");
		} else {
			fontPage.setFontSizeText(decimalFormat.format(session.getFontSize()));
		}

		// The style index combines both states: bold and italic give 3, bold only 1, italic only 2
		// and neither 0, and applyFontPage decodes the same numbering. When either state is 2, the
		// style index is left unchanged.
		if (!(session.getBoldState() == 2 || session.getItalicState() == 2)) {
			if (session.getBoldState() == 1) {
				if (session.getItalicState() == 1) {
					fontPage.setFontStyleIndex(3);
				} else {
					fontPage.setFontStyleIndex(1);
				}
			} else {
				if (session.getItalicState() == 1) {
					fontPage.setFontStyleIndex(2);
				} else {
					fontPage.setFontStyleIndex(0);
				}
			}
		}

		fontPage.setUnderline(session.getUnderline());
		fontPage.setStrikeout(session.getStrikeout());
		fontPage.setColor(session.getColor());

		fontPage.setScript(session.getScript());

		// Set default focus to OK button
		getRootPane().requestDefaultFocus();
	}

	/**
	 * 문서에 실제적으로 변경한다.
	 * @throws com.tf.calcedit.exception.EditException
	 * 
	 */
	private void applyEdits() throws EditException {
		SheetDocument doc = calcFrame.getDocument2();
		CalcEditEdit edit = new CalcEditEdit(doc);
		// With a merge change, the page values are gathered and merging or unmerging is added;
		// otherwise only the changed pages are gathered. Either way the edit is applied before the
		// views refresh.
		if (alignmentPage.isMergeChanged()) {
			applyFormatChanges(edit);
			edit.apply();
		} else {
			applyChangedPages(edit);
			edit.apply();
		}
		refreshViews();
	}

	/**
	 * 변경된 페이지를 적용한 다음 병합 설정을 반영한다.
	 * 
	 * @param edit
	 * @throws com.tf.calcedit.exception.EditException
	 */
	private void applyFormatChanges(CalcEditEdit edit) throws EditException {
		// Page values go into the edit first, so applyDocumentFormat or applyToRange works on an
		// edit that already holds them.
		applyChangedPages(edit);
		if (alignmentPage.isMergeCells()) {
			applyDocumentFormat(edit);
		} else {
			applyToRange(edit);
		}
	}

	/**
	 * 선택 범위에 셀 병합을 적용한다.
	 * @throws com.tf.calcedit.exception.EditException
	 */
	private void applyDocumentFormat(CalcEditEdit edit) throws EditException {
		SheetDocument doc = calcFrame.getDocument2();
		RangeList newSelectionRange = (RangeList) doc.getSelectionRanges().clone();
		// A whole-sheet or whole-column selection resets the edit and sets its range to the full
		// selection; a whole column first shows a message.
		if (newSelectionRange.isWholeSheet()) {
			edit.reset();
			edit.setRange(newSelectionRange);
			newSelectionRange.setRanges(newSelectionRange.getRanges());
		} else if (newSelectionRange.isWholeColumn()) {
			String message = UiResources.getMessage(35);
			MessageBox.showMessageDialog((Component) calcFrame, message, calcFrame.getApplicationName(), 1);
			edit.reset();
			edit.setRange(newSelectionRange);
			newSelectionRange.setRanges(newSelectionRange.getRanges());
		} else {
			// Otherwise the selection is split into row ranges, and a single range covering one
			// cell needs no merge and is skipped.
			CcDocumentRowRange[] rowRanges = doc.getCellTable().toRowRanges(newSelectionRange.getRanges());
			if (rowRanges.length > 1 || !rowRanges[0].isSingleCell()) {

				CellRangeEditor editor = doc.getHelper();
				// When cells in the ranges have dependents, the user is asked to confirm; a result
				// of 2 applies alignment without the merge flags and returns before any range
				// edit.
				if (editor.hasDependents(rowRanges)) {
					String message = UiResources.getMessage(22);
					if (MessageBox.showConfirmDialog((Component) calcFrame, message, calcFrame.getApplicationName(),
							2) == 2) {
						applyAlignmentUnmerged(edit);
						newSelectionRange.setRanges(rowRanges);
						return;
					}
				}

				// A selection that is not safe to edit only shows a message and adds no range
				// edit.
				if (!CellRangeEditor.isSafeToEdit(doc, newSelectionRange)) {
					UiResources.showMessage(50);
				} else {
					newSelectionRange.setRanges(rowRanges);
					editor.editRangesWith(newSelectionRange, edit);
				}
			}
		}
	}

	/**
	 * 선택 범위의 셀 병합을 해제한다.
	 * 
	 * @param edit the CalcEditEdit.
	 */
	private void applyToRange(CalcEditEdit edit) {
		// Passes merge as changed and off while keeping the page's other alignment flags, hands
		// the selection to discardRangesWith with this edit, and applies it.
		SheetDocument doc = calcFrame.getDocument2();
		edit.setAlignment(alignmentPage.isHorizontalAlignChanged(), alignmentPage.getHorizontalAlign(),
				alignmentPage.isVerticalAlignChanged(), alignmentPage.getVerticalAlign(),
				alignmentPage.isIndentChanged(), alignmentPage.getIndent(), true, false,
				alignmentPage.isWrapTextChanged(), alignmentPage.getWrapTextState() == 1,
				alignmentPage.isShrinkToFitChanged(), alignmentPage.getShrinkToFitState() == 1);

		doc.getHelper().discardRangesWith(doc.getSelectionRanges(), edit);
		edit.apply();
	}

	/**
	 * 변경범위의 셀들의 뷰를 다시 그린다.
	 */
	private void refreshViews() {
		// A change in font size, script, color, effect, wrap, indent or horizontal alignment, or
		// an unmerge, repaints the changed cells; turning merging on does not match this test.
		if (fontPage.isFontSizeChanged() ||
				fontPage.isScriptChanged() ||
				fontPage.isColorChanged() ||
				fontPage.isEffectChanged() ||
				alignmentPage.isWrapTextChanged() ||
				alignmentPage.isIndentChanged() ||
				alignmentPage.isHorizontalAlignChanged() ||
				(alignmentPage.isMergeChanged() && !alignmentPage.isMergeCells())) {
			((CellEditorView) calcFrame.getBookView().getCellView()).repaintChangedCells();
		}
		// Row heights are recomputed only after a number format or vertical alignment change.
		if (numberPage.isFormatChanged() || alignmentPage.isVerticalAlignChanged()) {
			((CellEditorView) calcFrame.getBookView().getCellView()).adjustRowHeights();
		}
	}

	/**
	 * 변경된 페이지에 해당하는 것만 가져다가 적용한다.
	 */
	private void applyChangedPages(CalcEditEdit edit) {
		// Each page contributes only when it reports a change, in this order: pattern, protection,
		// border, number, font, alignment. The number page is gated by isFormatChanged rather than
		// isModified.
		if (patternPage.isModified()) {
			applyPatternPage(edit);
		}

		if (protectionPage.isModified()) {
			applyProtectionPage(edit);
		}

		if (borderPage.isModified()) {
			applyBorderPage(edit);
		}

		if (numberPage.isFormatChanged()) {
			applyNumberPage(edit);
		}

		if (fontPage.isModified()) {
			applyFontPage(edit);
		}

		if (alignmentPage.isModified()) {
			applyAlignmentPage(edit);
		}
	}

	private void applyAlignmentPage(CalcEditEdit edit) {
		// Merge is passed as its changed flag plus whether the merge state equals 1; wrap and
		// shrink-to-fit follow the same pattern of changed flag and state compared with 1.
		edit.setAlignment(alignmentPage.isHorizontalAlignChanged(), alignmentPage.getHorizontalAlign(),
				alignmentPage.isVerticalAlignChanged(), alignmentPage.getVerticalAlign(),
				alignmentPage.isIndentChanged(), alignmentPage.getIndent(),
				alignmentPage.isMergeChanged(), alignmentPage.getMergeState() == 1,
				alignmentPage.isWrapTextChanged(), alignmentPage.getWrapTextState() == 1,
				alignmentPage.isShrinkToFitChanged(), alignmentPage.getShrinkToFitState() == 1);
	}

	private void applyAlignmentUnmerged(CalcEditEdit edit) {
		// Same as applyAlignmentPage, but both merge arguments are false; used when the dependents
		// confirmation returns 2.
		edit.setAlignment(alignmentPage.isHorizontalAlignChanged(), alignmentPage.getHorizontalAlign(),
				alignmentPage.isVerticalAlignChanged(), alignmentPage.getVerticalAlign(),
				alignmentPage.isIndentChanged(), alignmentPage.getIndent(),
				false, false, alignmentPage.isWrapTextChanged(), alignmentPage.getWrapTextState() == 1,
				alignmentPage.isShrinkToFitChanged(), alignmentPage.getShrinkToFitState() == 1);
	}

	private void applyNumberPage(CalcEditEdit edit) {
		// The pattern is parsed into a fresh FormatType; if parsing throws, the trace is printed
		// and that FormatType is still looked up in the book's format table.
		FormatType ft = new FormatType();
		try {
			ft.applyPattern(numberPage.getFormatString(), true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		edit.setFormatIndex(calcFrame.getBook().getFormatTable().getIndex(ft));
	}

	private void applyFontPage(CalcEditEdit edit) {
		boolean isFontNameCh = fontPage.isCharsetChanged();
		byte fontCharset = (byte) fontPage.getCharset();
		boolean isFontName = fontPage.isFontNameChanged();
		String fontName = fontPage.getFontName();
		boolean isFontSize = fontPage.isFontSizeChanged();
		// The size is truncated through int, so 10.5 becomes 10.
		short fontSize = (short) (int) fontPage.getFontSize();
		boolean isFontStyleCh = fontPage.isScriptChanged();

		byte scriptStyle;
		// Script indices 0 to 2 pass through unchanged, 3 and 4 map to 33 and 34, and any other
		// index falls back to 0.
		switch (fontPage.getScriptIndex()) {
			case 0:
				scriptStyle = (byte) 0;
				break;
			case 1:
				scriptStyle = (byte) 1;
				break;
			case 2:
				scriptStyle = (byte) 2;
				break;
			case 3:
				scriptStyle = (byte) 33;
				break;
			case 4:
				scriptStyle = (byte) 34;
				break;
			default:
				scriptStyle = (byte) 0;
				break;
		}

		// One style-changed flag gates both bold and italic; bold is on for style index 1 or 3 and
		// italic for 2 or 3, matching loadPagesFromDocument.
		boolean isBold = fontPage.isStyleChanged();
		edit.setFont(isFontNameCh,
				fontCharset,
				isFontName,
				fontName,
				isFontSize,
				fontSize,
				isFontStyleCh,
				scriptStyle,
				isBold,
				(fontPage.getStyleIndex() == 1 || fontPage.getStyleIndex() == 3),
				isBold,
				(fontPage.getStyleIndex() == 2 || fontPage.getStyleIndex() == 3),
				fontPage.isUnderlineChanged(),
				(fontPage.getUnderlineState() == 1),
				fontPage.isEffectChanged() || fontPage.isColorChanged(),
				(fontPage.getStrikeoutState() == 1),
				(fontPage.getEffectState() == 1));
	}

	private void applyBorderPage(CalcEditEdit edit) {
		// Indices 4, 0, 6, 2, 5 and 1 feed the top, left, bottom, right, diagonal-down and inside
		// arguments of setBorders.
		boolean isTopUpdated = borderPage.isSideChanged(4);
		byte topBorderStyle = borderPage.getStyle(4);
		byte topBorderColor = borderPage.getOriginalColor(4);
		boolean isLeftUpdated = borderPage.isSideChanged(0);
		byte leftBorderStyle = borderPage.getStyle(0);
		byte leftBorderColor = borderPage.getOriginalColor(0);
		boolean isBottomUpdated = borderPage.isSideChanged(6);
		byte bottomBorderStyle = borderPage.getStyle(6);
		byte bottomBorderColor = borderPage.getOriginalColor(6);
		boolean isRightUpdated = borderPage.isSideChanged(2);
		byte rightBorderStyle = borderPage.getStyle(2);
		byte rightBorderColor = borderPage.getOriginalColor(2);
		boolean isDiagonalDownUpdated = borderPage.isSideChanged(5);
		byte diagonalDownBorderStyle = borderPage.getStyle(5);
		byte diagonalDownBorderColor = borderPage.getOriginalColor(5);
		boolean isInsideUpdated = borderPage.isSideChanged(1);
		byte insideBorderStyle = borderPage.getStyle(1);
		byte insideBorderColor = borderPage.getOriginalColor(1);

		// Diagonal up combines indices 3 and 7: its flag is set when either changed, and style and
		// color are bitwise ORs, so styles 0 and 2 give 2.
		boolean isDiagonalUpUpdated = borderPage.isSideChanged(3) |
				borderPage.isSideChanged(7);
		byte diagonalUpBorderStyle = (byte) (borderPage.getStyle(3) |
				borderPage.getStyle(7));
		byte diagonalUpBorderColor = (byte) (borderPage.getOriginalColor(3) |
				borderPage.getOriginalColor(7));
		// The outline flag comes from hasFlagChanged and the color flag from the page's overall
		// modified state.
		boolean isOutlineUpdated = borderPage.hasFlagChanged();
		boolean isColorUpdated = borderPage.isModified();

		edit.setBorders(isTopUpdated, topBorderStyle, topBorderColor,
				isLeftUpdated, leftBorderStyle, leftBorderColor,
				isBottomUpdated, bottomBorderStyle, bottomBorderColor,
				isRightUpdated, rightBorderStyle, rightBorderColor,
				isDiagonalDownUpdated, diagonalDownBorderStyle, diagonalDownBorderColor,
				isInsideUpdated, insideBorderStyle, insideBorderColor,
				isDiagonalUpUpdated, diagonalUpBorderStyle, diagonalUpBorderColor,
				isOutlineUpdated, isColorUpdated);
	}

	private void applyProtectionPage(CalcEditEdit edit) {
		// Lock and hidden each pass their changed flag and whether their state equals 1.
		edit.setProtection(protectionPage.isLockChanged(),
				(protectionPage.getLockState() == 1),
				protectionPage.isHiddenChanged(),
				(protectionPage.getHiddenState() == 1));

	}

	private void applyPatternPage(CalcEditEdit edit) {
		boolean isPatternUpdated = patternPage.isPatternChanged();
		byte patternType = patternPage.getPatternCode();
		boolean isColorUpdated = patternPage.isBackgroundChanged();
		byte colorValue = patternPage.getBackgroundColorIndex();

		// A background change to color index 57 also forces the pattern flag on, so the current
		// pattern type is written along with it.
		if (isColorUpdated && (colorValue == 57)) {
			isPatternUpdated = true;
		}

		edit.setPattern(isColorUpdated,
				colorValue,
				patternPage.isForegroundChanged(),
				patternPage.getForegroundColorIndex(),
				isPatternUpdated,
				patternType);
	}

	public boolean validateInput() {
		// Both checks always run, so a bad font size and an invalid number format can each show a
		// message before false is returned.
		boolean isValid = true;
		CalcViewFrame viewFrame = CalcViewRegistry.getFrame();
		// check input validity.
		try {
			// Font size is validated only when it changed, and the exception's message is shown as
			// is.
			if (fontPage.isFontSizeChanged()) { // only when size is to update.
				fontPage.validateFontSize();
			}
		} catch (Exception e) {
			MessageBox.showMessageDialog((Component) calcFrame, e.getMessage(), viewFrame.getApplicationName(),
					2);
			isValid = false;
		}

		if (!numberPage.isFormatValid()) {
			MessageBox.showMessageDialog((Component) calcFrame, FormatMessages.getMessage(1), viewFrame.getApplicationName(),
					2);
			isValid = false;
		}

		return isValid;
	}

	/**
	 * True when any of the six pages reports a modification; onOk uses it to decide whether to
	 * repaint.
	 */
	public boolean hasChanges() {
		return numberPage.isModified()
				|| alignmentPage.isModified()
				|| borderPage.isModified()
				|| patternPage.isModified()
				|| protectionPage.isModified()
				|| fontPage.isModified();
	}

	public void repaintBook() {
		calcFrame.getBookView().repaint();
	}

}
