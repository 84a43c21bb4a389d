package com.tf.calc.edit;

import com.tf.calc.doc.CalcCell;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.exception.CalcException;
import com.tf.calc.formula.FormulaScanner;
import com.tf.calc.formula.FormulaShifter;
import com.tf.calcedit.exception.EditException;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRange;
import com.tf.ccdoc.CellRow;
import com.tf.ccdoc.ColumnInfo;
import com.tf.ccdoc.MergeTable;
import com.tf.ccdoc.RangeList;
import com.tf.common.debug.DebugFlags;
import com.tf.common.i18n.LocaleManager;
import com.tf.xcom.ccformat.format.CcFormatCellFormat;
import com.tf.xcom.ccformat.format.StyleTable;
import com.tf.xcom.ccutil.CellData;
import com.tf.xcom.ccutil.CellOperation;
import com.tf.xcom.ccutil.NumericValue;
import com.tf.xcom.format.FormatType;

import java.awt.Point;
import java.util.Vector;

/**
 * 선택 영역을 정렬 키에 따라 정렬한다.
 */
public class RangeSorter implements CellOperation {
    public static final boolean ENABLED = true;

    public static final boolean DISABLED = false;

    // Private Type for sorting --------------------------

    /** 오름차순에서 정렬 대상 객체의 값이 수일때의 정렬값 표현 */
    private static final byte KIND_NUMBER_ASC = 0;

    /** 오름차순에서 정렬 대상 객체의 값이 문자열일때의 정렬값 표현 */
    private static final byte KIND_TEXT_ASC = 1;

    /** 오름차순에서 정렬 대상 객체의 값이 이외일때의 정렬값 표현 */
    private static final byte KIND_OTHER_ASC = 2;

    /** 오름차순에서 정렬 대상 객체의 값이 빈셀일때의 정렬값 표현 */
    private static final byte KIND_EMPTY_ASC = 3;

    /** 내림차순에서 정렬 대상 객체의 값이 수일때의 정렬값 표현 */
    private static final byte KIND_NUMBER_DESC = 0;

    /** 내림차순에서 정렬 대상 객체의 값이 문자열일때의 정렬값 표현 */
    private static final byte KIND_TEXT_DESC = 1;

    /** 내림차순에서 정렬 대상 객체의 값이 기타일때의 정렬값 표현 */
    private static final byte KIND_OTHER_DESC = 2;

    /** 내림차순에서 정렬 대상 객체의 값이 빈셀일 때의 정렬값 표현 */
    private static final byte KIND_EMPTY_DESC = 3;

    /** 정렬에 사용될 콜레이터 */
    private static transient CharOrderComparator collator = null;

    /**
     * 특수문자리스트
     */
    public static final char[] SPECIAL_CHARS = new char[] { '-', '_', '!', '#', '$', '%', '&', '(', ')', '*', '@', '^',
                                                           '+', '=' };

    public static final boolean FLAG_ON = true;

    public static final boolean FLAG_OFF = false;

    /** 정렬키 */
    private Vector sortKeys = new Vector(3);

    /** 업무 문서 클래스의 레퍼런스 */
    private SheetDocument document = null;

    /** 문서 추상 인터페이스의 참조 */
    private CalcDocument sheetModel = null;

    // 사용자 정렬 리스트
    private String[] customOrder = null;

    // 정렬조건 -

    /** 수직 정렬의 여부 (False일 경우 수평 정렬) */
    private boolean sortVertically = true;

    /** 대소문자 구분 정렬의 여부 설정 */
    private boolean caseSensitive = true;

    /** 컬럼 길이 */
    private transient int colSpan = 1;

    /** 행 길이 */
    private transient int rowSpan = 1;

    /** 셀 형식 비교 결과를 그대로 사용할지의 여부 */
    private transient boolean useTypeOrder = false;

    /** 스타일 테이블 */
    private transient com.tf.xcom.ccformat.format.FormatList styleTable = null;

    // 패스 테이블 -

    /** 셀의 위치 */
    private transient int[] sortPaths;

    /** 오프셋 */
    private transient int pathOffset;

    /**********************************************************
     * 생성자
     * 
     * @param p_DocRef 정렬할 문서
     * @param customList 사용자 리스트
     * @param sortVertical 수직 정렬 여부
     * @param caseSensitive 대소문자 구분 여부
     */
    public RangeSorter(SheetDocument p_DocRef, String[] customList, boolean sortVertical, boolean caseSensitive) {
        document = p_DocRef;
        sheetModel = (CalcDocument) document.getBook();
        customOrder = customList;
        sortVertically = sortVertical;
        this.caseSensitive = caseSensitive;
    }

    /**********************************************************
     * 키에 항목을 설정한다.
     * 
     * @param key 정렬 정보를 담고 있는 키 항목
     */
    public void addKey(EditCondition key) {
        // Keys are applied in the order added. sort() uses at most the first three and needs at
        // least one, because sortBlock always reads index 0 of the Vector.
        sortKeys.addElement(key);
    }

    /***********************************************************
     * 지정한 키를 삭제한다. 만일 {@link #sortKeys}에 (매개변수 key)와 같은 키가
     * 존재하지 않는다면, 아무 변화도 일어나지 않는다.
     * 
     * @param key {@link #sortKeys}에서 삭제할 키.
     */
    public void removeKey(EditCondition key) {
        sortKeys.removeElement(key);
    }

    /**
     * 사용자 리스트를 설정한다.
     * 
     * @param customArray String[] 사용자 리스트 배열
     */
    public final void setCustomOrder(String[] customArray) {
        // Null turns custom-list ordering off. With a list, date and time cells are compared by
        // their displayed text (see isSkippedFormat).
        customOrder = customArray;
    }

    /**
     * 사용자 리스트를 가져온다.
     * 
     * @return customOrder String[] 사용자 리스트 배열
     */
    public final String[] getCustomOrder() {
        return customOrder;
    }

    /**********************************************************
     * 정렬을 수행한다.
     * 
     * @exception CalcException 여러 영역이 선택되었거나 리스트가 없거나 병합된 셀의 크기가 맞지 않을 때
     */
    public void sort() throws CalcException, EditException {
        RangeList rangeList = this.document.getSelection();
        if (rangeList.getCount() > 1) {
            // Selection 이 2개 이상일 경우
			// 현재는 정렬 기능을 지원하지 않는다.
            throw new CalcException("MULTIPLE_SELECTION");
		}

		// 리스트 영역 불러와 지정
		CcDocumentRowRange range = (CcDocumentRowRange) rangeList.getActiveRange().clone();

		// 선택된 영역이 한 셀의 영역과 같으면 정렬할 리스트가 없다
 		if (range.equals(this.document.getCellRange(range.getFirstRow(), range.getFirstCol()))) {
            throw new CalcException("NO_LIST");
		}

        // The last row and column are clamped to the document's max row and column (never below
        // 0). Example: a selection of rows 0..65535 with getMaxRow() 120 sorts rows 0..120.
        int sel_1, sel_2;
        sel_1 = range.getLastRow();
        sel_2 = Math.max(this.document.getMaxRow(), 0);
        range.setLastRow(sel_1 < sel_2 ? sel_1 : sel_2);
        sel_1 = range.getLastCol();
        sel_2 = Math.max(this.document.getMaxCol(), 0);
        range.setLastCol(sel_1 < sel_2 ? sel_1 : sel_2);

        // toR/toC is the top-left corner and anchorR/anchorC the bottom-right corner of the
        // clamped range.
        int toR = range.getFirstRow();
        int toC = range.getFirstCol();
        int anchorR = range.getLastRow();
        int anchorC = range.getLastCol();

        styleTable = document.getBook().getStyleTable();
        CcFormatCellFormat CFormat = document.getCellFormat(toR, toC);
        MergeTable mergedCellBook = document.getMergeTable();
        CcDocumentRowRange oriCellRange = null;

        // 셀 영역 오류검사
        if (CFormat.isMerged()) {
            CcDocumentRowRange rect = mergedCellBook.getMergedRange(toR, toC);

            // The span of the top-left cell sets the step for every later loop. Example: a 2-row
            // merge gives rowSpan 2, so rows toR, toR+2, ... are visited.
            colSpan = rect.getLastCol() - rect.getFirstCol() + 1;
            rowSpan = rect.getLastRow() - rect.getFirstRow() + 1;
        } else {
            colSpan = 1;
            rowSpan = 1;
        }

		int colSize = 0;
		int rowSize = 0;

		// Every cell reached by stepping rowSpan/colSpan must have exactly the top-left cell's
		// size. Any other size throws INVALID_MERGED_CELL before any cell is changed.
		for (int Row = toR; Row <= anchorR; Row += rowSpan) {
			for (int Col = toC; Col <= anchorC; Col += colSpan) {
				oriCellRange = document.getCellRange(Row, Col);
				if (oriCellRange.getLastRow() - oriCellRange.getFirstRow() + 1 != rowSpan
						|| oriCellRange.getLastCol() - oriCellRange.getFirstCol() + 1 != colSpan) {
					throw new CalcException("INVALID_MERGED_CELL");
				}
			}
		}

		// 백업 배열 준비
		colSize = (anchorC - toC) + 1;
		rowSize = (anchorR - toR) + 1;
		// One state object per cell is saved here, before any swap, and restored to the same
		// coordinates at the end of sort().
		CellStateBackup[][] orgJbs = new CellStateBackup[rowSize][colSize];
		byte[][] isMergedCell = new byte[rowSize][colSize];
		for (int i = 0; i < rowSize; i++) {
			for (int j = 0; j < colSize; j++) {
				orgJbs[i][j] = new CellStateBackup(this, null);
				orgJbs[i][j].save(toR + i, toC + j);
				isMergedCell[i][j] = (byte) (document.isMergedCell(toR + i, toC + j) ? 1
						: 0);
			}
		}

		// 첫번째 정렬의 수행
		Vector startEnd = null;
		// Key 0 orders the whole range along the sort direction and returns the runs of equal key
		// values.
		if (sortVertically) // 수직 정렬
			startEnd = sortBlock(toR, anchorR, range, 0);
		else
			startEnd = sortBlock(toC, anchorC, range, 0);

		// 2번째 정렬의 수행
		if (sortKeys.size() >= 2) {
			// Key 1 is applied only inside each run of equal key-0 values, so it breaks ties
			// without undoing the first order. Key 2 works the same way inside key-1 runs, and
			// keys beyond the third are ignored.
			for (int i = 0; i < startEnd.size(); i++) {
				Point pos = (Point) startEnd.elementAt(i);
				Vector subList = sortBlock(pos.x, pos.y, range, 1);

                // 3번째 이후의 정렬 수행
                if (sortKeys.size() >= 3) {
                    for (int j = 0; j < subList.size(); j++) {
                        Point posSub = (Point) subList.elementAt(j);
                        sortBlock(posSub.x, posSub.y, range, 2);
                    }
                }
            }
        }

		/*******************************************************************************
         * 백업해 둔 셀 정보를 원래 위치에 다시 넣는다.
         ******************************************************************************/
        for (int i = 0; i < rowSize; i++) {
            // Each backup goes back to the coordinates it was saved from, not to where the sort
            // moved that cell.
            for (int j = 0; j < colSize; j++) {
                orgJbs[i][j].restore(toR + i, toC + j);
            }
        }
    }

    /**
     * 패스 테이블을 초기화한다.
     * 
     * @param start 시작위치
     * @param end 끝위치
     */
    public final void initPaths(int start, int end) {
        // The table starts as identity, with sortPaths[i] == start + i. Example: initPaths(10, 12)
        // gives {10, 11, 12} and pathOffset 10.
        pathOffset = start;
        sortPaths = new int[end - start + 1];
        for (int i = 0; i < sortPaths.length; i++) {
            sortPaths[i] = i + start;
        }
    }

    /***********************************************************
     * 블러커를 생성한후 지정된 키의 정렬 순서에 따라 정렬을 수행한다.
     * 
     * @param start 시작위치
     * @param end 끝위치
     * @param range 영역
     * @param sortKeyIndex 키 순서
     * @return 순서 리스트
     */
    private Vector sortBlock(int start, int end, CcDocumentRowRange range, int sortKeyIndex)
            throws EditException {
        // The path table is reset for every block, so it only describes the moves made by this
        // call.
        initPaths(start, end);

        boolean sortAscend = false;

        EditCondition editCondition = (EditCondition) sortKeys.elementAt(sortKeyIndex);
        sortAscend = editCondition.isAscending();
        int sortKeyLine = editCondition.getKeyLine();

        // 셀 형식 0은 빈 셀, 3은 논리값이다
        if (sortVertically) // 수직 정렬
        { // 수직 정렬
            // Each position y is compared with every later position and swapped whenever the later
            // one should come first, so after the inner loop y holds the first remaining entry.
            // Steps of rowSpan move merged blocks as units, and the cost is quadratic in the block
            // count.
            for (int y = start; y < end; y += rowSpan) {
                short fromType = document.getCellType(y, sortKeyLine);
                Object fromData = null;
                // Type 0 leaves the value null. Type 3 is read as a Boolean, date/time cells with
                // a custom list use their display text, and everything else is a String or Double.
                if (fromType != 0) {
                    if (fromType == 3)
                        fromData = new Boolean(document.getBoolean(y, sortKeyLine));
                    else if (isSkippedFormat(y, sortKeyLine)) {
                        fromData = document.getDisplayText(y, sortKeyLine);
                    } else {
                        fromData = getCellValue(y, sortKeyLine);
                    }
                }
                for (int y2 = y + rowSpan; y2 <= end; y2 += rowSpan) {
                    short toType = document.getCellType(y2, sortKeyLine);
                    Object toData = null;
                    if (toType != 0) {
                        if (toType == 3)
                            toData = new Boolean(document.getBoolean(y2, sortKeyLine));
                        else if (isSkippedFormat(y2, sortKeyLine)) {
                            toData = document.getDisplayText(y2, sortKeyLine);
                        } else {
                            toData = getCellValue(y2, sortKeyLine);
                        }
                    }
                    // compareTypes must run first because it sets useTypeOrder. Its result is kept
                    // only when a type-4 cell decides the order; otherwise the value comparison
                    // replaces it.
                    int value = compareTypes(fromType, toType);
                    if (!useTypeOrder) {
                        value = compareValues(fromData, toData, sortAscend);
                    }

                    // After a swap, position y holds different data, so its value is reread before
                    // the next y2 is compared.
                    if (value > 0) {
                        swapPaths(y, y2, range, sortVertically);
                        fromType = document.getCellType(y, sortKeyLine);
                        fromData = null;
                        if (fromType != 0) {
                            if (fromType == 3)
                                fromData = new Boolean(document.getBoolean(y, sortKeyLine));
                            else if (isSkippedFormat(y, sortKeyLine)) {
                                fromData = document.getDisplayText(y, sortKeyLine);
                            } else {
                                fromData = getCellValue(y, sortKeyLine);
                            }
                        }
                    }
                }
            } // end of for (row)
        } else // 수평 정렬
        { // 수평 정렬
            // This is the same pass with rows and columns exchanged: the key line is a row and the
            // positions are columns, stepped by colSpan.
            for (int x = start; x < end; x += colSpan) {
                short fromType = document.getCellType(sortKeyLine, x);
                Object fromData = null;
                if (fromType != 0) {
                    if (fromType == 3)
                        fromData = new Boolean(document.getBoolean(sortKeyLine, x));
                    else if (isSkippedFormat(sortKeyLine, x)) {
                        fromData = document.getDisplayText(sortKeyLine, x);
                    } else {
                        fromData = getCellValue(sortKeyLine, x);
                    }
                }
                for (int x2 = x + colSpan; x2 <= end; x2 += colSpan) {
                    short toType = document.getCellType(sortKeyLine, x2);
                    Object toData = null;
                    if (toType != 0) {
                        if (toType == 3)
                            toData = new Boolean(document.getBoolean(sortKeyLine, x2));
                        else if (isSkippedFormat(sortKeyLine, x2)) {
                            toData = document.getDisplayText(sortKeyLine, x2);
                        } else {
                            toData = getCellValue(sortKeyLine, x2);
                        }
                    }
                    int value = compareTypes(fromType, toType);
                    if (!useTypeOrder) {
                        value = compareValues(fromData, toData, sortAscend);
                    }

					if (value > 0) {
						swapPaths(x, x2, range, sortVertically);
						fromType = document.getCellType(sortKeyLine, x);
						fromData = null;
						if (fromType != 0) {
							if (fromType == 3)
								fromData = new Boolean(document.getBoolean(sortKeyLine,
										x));
							else if (isSkippedFormat(sortKeyLine, x)) {
								fromData = document.getDisplayText(sortKeyLine, x);
							} else {
								fromData = getCellValue(sortKeyLine, x);
							}
                        }
                    }
                }
            }
        }

        if (DebugFlags.DEBUG) {
            dumpPaths();
        }
        // Formulas are shifted once per block, after all swaps, using the net moves recorded in
        // sortPaths.
        adjustFormulas(range, start, end);

        // 그루핑할 백터를 생성한후 리턴한다.
        return collectGroups(start, end, sortKeyLine);
    }

    private Object getCellValue(int y, int sortKeyLine) {
        // Any non-string cell is read through getNumber and boxed as a Double, so equal numbers
        // are equal under Double.equals in collectGroups.
        if (document.isStringCell(y, sortKeyLine)) {
            return document.getString(y, sortKeyLine);
        } else {
            return new Double(document.getNumber(y, sortKeyLine));
        }
    }

    private final void adjustFormulas(CcDocumentRowRange range, int start, int end)
            throws EditException {
        // In a vertical sort the block covers rows start..end across all range columns. In a
        // horizontal sort it covers columns start..end across all range rows.
        int stY = sortVertically ? start : range.getFirstRow();
        int endY = sortVertically ? end : range.getLastRow();
        int stX = sortVertically ? range.getFirstCol() : start;
        int endX = sortVertically ? range.getLastCol() : end;
        for (int y = stY; y <= endY; y++) {
            for (int x = stX; x <= endX; x++) {
                if (document.hasFormula(y, x)) {
                    CalcCell cell = (CalcCell) document.getCell(y, x);
                    // 정렬해도 안전한 수식만 이동한다
                    if (!isReferenceSafe(cell.getFormula())) {
                        continue;
                    }
                    if (sortVertically) {
                        // The offset is the position the path table maps this one to, minus the
                        // current position. Example: start 10 after swapping 10 and 12 gives {12,
                        // 11, 10}, so a formula at row 10 moves by 12 - 10 = 2.
                        int oldY = cell.y();
                        int index = offsetOf(oldY);
                        shiftFormula(cell, sortPaths[index] - oldY, 0, sheetModel);
                    } else {
                        int oldX = cell.x();
                        int index = offsetOf(oldX);
                        shiftFormula(cell, 0, sortPaths[index] - oldX, sheetModel);
                    }
                }
            } // end of for (col)
        }
    }

    /**
     * 해당 수식이 해당 sheet 내에서 정렬을 해도 오류가 크게 없는 경우에는 true 를 리턴한다.
     * 
     * @param formula 검사할 수식
     */
    private boolean isReferenceSafe(byte[] formula) {
        // Formulas recognised as sums are never shifted.
        if (FormulaScanner.isSumFormula(sheetModel, formula))
            return false;

        CellRange range = CellRange.fromFormula(sheetModel, formula);

        // 참조 영역이 없으면 안전하다
        if (range == null)
            return true;

        // 다른 시트를 참조하면 안전하지 않다
        if (range.getSheetIndex() != document.getSheetIndex())
            return false;

        return true;
    }

    private final void dumpPaths() {
        // Debug output only; it is printed when DebugFlags.DEBUG is set.
        System.out.println("- Paths -----------------------------------");
        for (int i = 0; i < sortPaths.length; i++) {
            System.out.println("[" + i + "] -> " + sortPaths[i]);
        }
    }

    /**
     * 특수 포맷이 적용된 셀인지를 검사한다. 사용자 리스트가 지정되었고, 빈 셀이 아니며
     * 날짜 또는 시간 형식이 적용된 경우이다.
     * 
     * @param p_RowRef int Row 좌표
     * @param p_ColRef int Col 좌표
     * 
     * @return boolean 특수 포맷이 적용되었으면 true, 아니면 false
     */
    private boolean isSkippedFormat(int p_RowRef, int p_ColRef) {
        // This check only applies when a custom list is set. Date and time cells are then compared
        // by their displayed text, which can match list entries; without a list they compare as
        // numbers.
        if (customOrder != null && !document.isBlank(p_RowRef, p_ColRef)) {
            CcFormatCellFormat ffmt = document.getCellFormat(p_RowRef, p_ColRef);
            FormatType _fmtItem = (FormatType) sheetModel.getFormatTable().getFormat(ffmt.getFormatIndex());
            int fmtCode = _fmtItem.getCode();

            return (FormatType.isDateFormat(fmtCode) || FormatType.isTimeFormat(fmtCode));
        }

        return false;
    }

    /**
     * 동일한 데이타를 갖은 시작좌표와 끝좌표를 저장한 백터를 리턴한다.
     * 
     * @param start 시작위치
     * @param end 끝위치
     * @param sortKeyLine 정렬 키 줄
     * @return 순서 리스트
     */
    private Vector collectGroups(int start, int end, int sortKeyLine) {
        // The result holds a Point (first, last) for each run of at least two equal consecutive
        // key values; single values add nothing. Example: A, A, B, C, C at positions 1..5 gives
        // (1,2) and (4,5).
        Vector v = new Vector();
        // A fresh Object equals no cell value, so the first cell always starts a new run.
        Object fromData = new Object();
        Object toData = null;
        int fromPoint = 0;
        int toPoint = 0;
        boolean findGroup = false;

        if (sortVertically) { // 수직 정렬
            // Positions here step by 1, not by rowSpan.
            for (int y = start; y <= end; y++) {
                if (document.isMeshedCell(y, sortKeyLine)) {
                    // MeshedCell일때는 그룹핑할 타입이 아니다
                    return v;
                } else {
                    toData = getCellValue(y, sortKeyLine);
                    if (!fromData.equals(toData)) { // 이전값과 다를 때
                        if (findGroup) { // 이전값들이 있던 상태에서 새로운 값이 추가되었음
                            v.addElement(new Point(fromPoint, y - 1));
                            fromPoint = y;
                        } else { // 이전값과 다르나 단독적인 값이었음
                            fromPoint = y;
                        }
                        findGroup = false;
                    } else { // 이전값과 같을 때
                        findGroup = true;
                        // A run that reaches end has no later different value to close it, so it
                        // is closed here.
                        if (y == end) { // 끝지점 일 때
                            v.addElement(new Point(fromPoint, y));
                        }
                    }
                    fromData = toData;
                }
            }
        } else { // 수평 정렬
            for (int x = start; x <= end; x++) {
                // An empty key cell ends the scan early; runs already closed are still returned.
                if (document.getCellType(sortKeyLine, x) == NumericValue.TYPE_EMPTY) {
                    // 빈 셀이면 그룹핑하지 않는다
                    return v;
                } else {
                    toData = getCellValue(sortKeyLine, x);
                    if (!fromData.equals(toData)) { // 이전값과 다를 때
                        if (findGroup) { // 이전값들이 있던 상태에서 새로운 값이 추가되었음
                            v.addElement(new Point(fromPoint, x - 1));
                            fromPoint = x;
                        } else { // 이전값과 다르나 단독적인 값이었음
                            fromPoint = x;
                        }
                        findGroup = false;
                    } else { // 이전값과 같을 때
                        findGroup = true;
                        if (x == end) { // 끝지점 일 때
                            v.addElement(new Point(fromPoint, x));
                        }
                    }
                    fromData = toData;
                }
            }
        }
        return v;
    }

    /**
     * 패스 테이블에서의 인덱스를 구한다.
     * 
     * @param dst 셀의 위치
     * @return 패스 테이블의 인덱스
     */
    private final int offsetOf(int dst) {
        // Valid only for dst in start..end of the current initPaths call; any other value indexes
        // outside sortPaths.
        return dst - pathOffset;
    }

    private final int findPathIndex(int dst) {
        // This finds the slot that currently holds dst, not slot dst - pathOffset, because earlier
        // swaps may have moved it.
        int pathsLength = sortPaths.length;
        for (int pathsIndex = 0; pathsIndex < pathsLength; pathsIndex++) {
            if (sortPaths[pathsIndex] == dst) {
                return pathsIndex;
            }
        }
        if (DebugFlags.DEBUG) {
            System.out.println("[Sorter::getPathIndex] Abnormal State");
        }
        // Falls back to slot 0 when dst is not in the table.
        return 0;
    }

    /**
     * 데이타(혹은 위치)를 교환한다.
     * 
     * @param index1 교환될 셀의 좌표
     * @param index2 교환할 셀의 좌표
     * @param range 영역
     * @param sortVertically 수직 정렬이면 True, 수평 정렬이면 False
     */
    private final void swapPaths(int index1, int index2, CcDocumentRowRange range, boolean sortVertically)
            throws EditException {
        // The path table is updated before the fixed row/column check, so it records the swap even
        // when the cells stay in place.
        int idx1 = findPathIndex(index1);
        int idx2 = findPathIndex(index2);

        sortPaths[idx1] = index2;
        sortPaths[idx2] = index1;

        if (sortVertically) {
            // 두 행이 모두 있고 그 중 하나가 고정이면 교환하지 않는다
            CellRow srcRow1 = document.getRow(index1);
            CellRow srcRow2 = document.getRow(index2);
            if (srcRow1 != null && srcRow2 != null
                    && (srcRow1.getProperties().isFixed() || srcRow2.getProperties().isFixed())) {
                return;
            }
        } else {
            // Unlike rows, one existing fixed column is enough to skip the swap. A missing
            // ColumnInfo counts as not fixed.
            ColumnInfo col1, col2;
            col1 = document.getColumnInfoTable().getColumnInfo(index1);
            col2 = document.getColumnInfoTable().getColumnInfo(index2);

            // 둘 중 하나라도 고정이면 교환하지 않는다
            boolean dontswap = false;
            if (col1 != null) {
                if (col1.isFixed()) {
                    dontswap = true;
                }
            }
            if (col2 != null) {
                if (col2.isFixed()) {
                    dontswap = true;
                }
            }
            if (dontswap) {
                return;
            }
        }

        // tStX/tEnX hold the range's row bounds and tStY/tEnY its column bounds. The swap covers
        // the full width or height of the range, not only the key line.
        int tStX = range.getFirstRow();
        int tStY = range.getFirstCol();
        int tEnX = range.getLastRow();
        int tEnY = range.getLastCol();
        if (!sortVertically) {
            /******************************************************************************************
             * sortVertically = false 일때 즉, 열과열을 Swap하는경우
             *****************************************************************************************/
            for (int y = tStX; y <= tEnX; y++) {
                // The first cell's copy is taken before it is overwritten. copyCell clones mutable
                // values, so tmp is a separate object from the value written over it.
                NumericValue tmp = copyCell(y, index1);
                setCell(y, index1, copyCell(y, index2));
                setCell(y, index2, tmp);
                onCellsSwapped(y, index1, y, index2);
            }
        } else {
            /******************************************************************************************
             * sortVertically = true 일때 즉, 행과 행을 Swap하는 경우
             *****************************************************************************************/
            for (int x = tStY; x <= tEnY; x++) {
                NumericValue tmp = copyCell(index1, x);
                setCell(index1, x, copyCell(index2, x));
                setCell(index2, x, tmp);
                onCellsSwapped(index1, x, index2, x);
            }
        }
    }

    private final NumericValue copyCell(int row, int col) {
        NumericValue cellValue = document.getValue(row, col);
        // Null and immutable values are returned as they are, without a clone.
        if (cellValue == null || cellValue.isImmutable()) {
            return cellValue;
        }

        // The formula cell is refreshed before the clone is taken, so the copy reflects the
        // refreshed cell.
        if (cellValue.isFormulaCell()) {
            document.refreshCell((CalcCell) cellValue);
        }

        return (NumericValue) ((CellData) cellValue).clone();
    }

    private final void setCell(int row, int col, NumericValue value) throws EditException {
        if (value != null && value.isFormulaCell()) {
            document.updateCell((CalcCell) value, true);
        }
        document.setValue(row, col, value);
    }

    /**
     * 셀이 교환될때 호출된다.
     * 
     * @param row1 교환될 셀의 Row 번지
     * @param col1 교환될 셀의 Column 번지
     * @param row2 교환할 셀의 Row 번지
     * @param col2 교환할 셀의 Column 번지
     */
    private void onCellsSwapped(int row1, int col1, int row2, int col2) {
        // No-op hook, called after each swapped cell pair.
        return;
    }

    /**
     * 지정 셀의 수식을 이동시킨다.
     * 
     * @param cell 이동시킬 셀
     * @param rOffset Row 의 위치 지정
     * @param cOffset Column 의 위치 지정
     * @param sheet 문서의 시트인터페이스
     * 
     * @throws EditException
     */
    private void shiftFormula(CalcCell cell, int rOffset, int cOffset, CalcDocument sheet)
            throws EditException {
        // Null cells and cells without a formula are left unchanged.
        if (cell == null) {
            return;
        }

        byte[] formula = cell.getFormula();
        if (formula != null) {
            // The cell coordinates move first, so the reference list below is resolved at the new
            // location.
            int prev_row = cell.y();
            int prev_col = cell.x();
            cell.setY(prev_row + rOffset);
            cell.setX(prev_col + cOffset);
            CellRange[] prev_sub = sheetModel.getFormulaManager().getReferences(formula, cell.getLocation());

            // offsetRefs takes the column offset before the row offset.
            FormulaShifter.offsetRefs(sheetModel, formula, cOffset, rOffset);

            // 수식을 셀에 저장
            cell.setFormula(sheetModel.getFormulaManager().getCompiler().compile(cell));
            sheet.getEditor().moveReferences(prev_sub, cell.getLocation(), prev_row, prev_col, cell.y(),
                    cell.x());
        }
    }

    /***********************************************************
     * 두개의 데이터를 비교한다. 논리자료형, 수치자료형, 문자열 자료형, 기타 순으로 비교한다.
     * 
     * @param left 왼쪽 데이타
     * @param right 오른쪽 데이타
     * @param p_bASCTypeRef 오름차순 플래그
     * @return 비교결과
     */
    private int compareValues(Object left, Object right, boolean p_bASCTypeRef) {
        int result = 0;

        // 값의 종류를 먼저 비교한다.
        result = compareByKind(left, right, p_bASCTypeRef);
        // The kind difference is returned before the direction flip at the end. kindOf already
        // uses a separate table for descending order, so empty values stay last in both
        // directions.
        if (result != 0) {
            return result;
        }

        // 종류가 같고 한쪽이 없으면 둘 다 빈 값이다.
        if (left == null || right == null) {
            // This is reached only when both kinds are equal, so one null means both are empty
            // (null or "").
            return 0;
        }

        // 사용자리스트 번호 비교한다.
        if (customOrder != null) {
            // Numbers are looked up by their formatNumber text (3.0 becomes "3"), everything else
            // in upper case. Listed values come before unlisted ones and follow list order, and
            // two unlisted values fall back to compareObjects. Example: with list {"LOW", "HIGH"},
            // "high" vs "low" gives 1 - 0 = 1.
            int leftPos = 0;
            int rightPos = 0;

            String leftStr = (left instanceof Double) ? formatNumber((Double) left)
                                                     : left.toString().toUpperCase();
            String rightStr = (right instanceof Double) ? formatNumber((Double) right)
                                                       : right.toString().toUpperCase();

            leftPos = indexOfCustom(leftStr);
            rightPos = indexOfCustom(rightStr);

            if (leftPos == -1) {
                result = (rightPos == -1) ? compareObjects(left, right) : 1;
            } else {
                result = (rightPos == -1) ? -1 : (leftPos - rightPos);
            }
        } else {
            result = compareObjects(left, right);
        }

        // The negation reverses only the value order within one kind.
        return p_bASCTypeRef ? result : -result;
    }

    /**********************************************************
     * 두개의 값의 종류를 비교한다. 종류는 숫자, 문자열, 기타, 빈셀 형태로 구분된다.
     * 
     * @param left 왼쪽 데이타
     * @param right 오른쪽 데이타
     * @param p_bASCTypeRef 오름차순, 내림차순 구분
     * @return 판별 종류의 차이를 리턴하여 정렬에 이용한다.
     */
    private int compareByKind(Object left, Object right, boolean p_bASCTypeRef) {
        int kind1 = kindOf(left, p_bASCTypeRef);
        int kind2 = kindOf(right, p_bASCTypeRef);
        return kind1 - kind2;
    }

    /**********************************************************
     * 오름차순,내림차순 구분하여 값을 순서적으로 리턴한다.
     * 
     * @param value 비교하고자하는 값 숫자,문자,논리,기타
     * @param p_bASCTypeRef 오름차순,내림차순
     * @return 값의 종류를 나타내는 정렬 순서값
     */
    private static byte kindOf(Object value, boolean p_bASCTypeRef) {
        // Ascending order is numbers 0, text 1, other values such as booleans 2, empty 3.
        // Descending order is other values 0, text 1, numbers 2, empty 3. This mirrors the
        // non-empty kinds while empty values, including "", stay last.
        if (p_bASCTypeRef) {
            if (value == null) {
                return KIND_EMPTY_ASC;
            } else if (value.equals("")) {
                return KIND_EMPTY_ASC;
            } else if (value instanceof Double) {
                return KIND_NUMBER_ASC;
            } else if (value instanceof String) {
                return KIND_TEXT_ASC;
            } else {
                return KIND_OTHER_ASC;
            }
        } else {
            if (value == null) {
                return KIND_EMPTY_DESC;
            } else if (value.equals("")) {
                return KIND_EMPTY_DESC;
            } else if (value instanceof Double) {
                return KIND_OTHER_DESC;
            } else if (value instanceof String) {
                return KIND_TEXT_DESC;
            } else {
                return KIND_NUMBER_DESC;
            }
        }
    }

    /**********************************************************
     * 두개의 데이타를 지정한 비교 방식으로 비교한다.
     * 
     * @param left 왼쪽 데이타
     * @param right 오른쪽 데이타
     * @return 비교된 결과 리턴
     */
    private final int compareObjects(Object left, Object right) {
        final int LESS_THAN = -1;
        final int EQUAL_TO = 0;
        final int GREATER_THAN = 1;
        int result = 0;

		// A Boolean true ranks above false, and a Boolean ranks above any non-Boolean. A Double
		// ranks above a String.
		if (left == null && right == null) {
			result = EQUAL_TO;
		} else if (left instanceof Boolean && right instanceof Boolean) {// 논리
																			// 자료형
																			// 비교
			boolean condition1 = ((Boolean) left).booleanValue();
			boolean condition2 = ((Boolean) right).booleanValue();

			if (condition1 && (condition2 == false)) { // true값을 더 크게 보는경우
				result = GREATER_THAN;
			} else if (condition1 == condition2) { // 서로 같을때.
				result = EQUAL_TO;
			} else { // 논리 비교시 from값이 to값보다 작은 경우
				result = LESS_THAN;
			}
		} else if (left instanceof Boolean) { // left 논리 자료형
			result = GREATER_THAN;
		} else if (right instanceof Boolean) { // right 논리 자료형
			result = LESS_THAN;
		} else if (left instanceof Double && right instanceof Double) {
			// 숫자 vs. 숫자
			double diff = (((Double) left).doubleValue() - ((Double) right).doubleValue());
			if (diff < 0) {
				result = LESS_THAN;
			} else if (diff == 0) {
				result = EQUAL_TO;
			} else {
				result = GREATER_THAN;
			}
		} else if (left instanceof Double && right instanceof String) { // 수치자료형,
																		// 문자비교
			result = GREATER_THAN;
		} else if (left instanceof String && right instanceof Double) { // 문자,
																		// 수치자료형
																		// 비교
			result = LESS_THAN;
		} else {
			// 조건 비교
			String leftStr = null;
			String rightStr = null;

			leftStr = left.toString().toUpperCase();
			rightStr = right.toString().toUpperCase();

			// Special-character order applies only when both strings are exactly one character
			// long and both are in SPECIAL_CHARS. List position then decides, e.g. "#" vs "$"
			// gives 3 - 4 = -1.
			int leftSIndex = (leftStr.length() == 0) ? -1 : indexOfSpecial(leftStr.charAt(0));
			int rightSIndex = (rightStr.length() == 0) ? -1 : indexOfSpecial(rightStr.charAt(0));

			if (leftStr.length() != 1 || rightStr.length() != 1) {
				leftSIndex = -1;
			}

			if (leftSIndex != -1 && rightSIndex != -1) {
				result = leftSIndex - rightSIndex;
			} else { // 문자열 비교
				// The collator is one static instance, so its case flag is set before every
				// comparison rather than once.
				collator = getCollator();

				// A case-sensitive comparison uses the original objects; a case-insensitive one
				// uses the upper-cased strings.
				if (caseSensitive) {
					collator.setCharOrderOnly(true);
					result = collator.compare(left, right);

					if (result == 0) {
						String leftString = left.toString();
						String rightString = right.toString();

						result = -collator.compare(leftString, rightString);
					}
				} else {
					collator.setCharOrderOnly(false);
					result = getCollator().compare(leftStr, rightStr);
				}
			}
		}

        return result;
    }

    /**
     * 숫자 문자열에서 소수점 이하 끝의 0을 제거하여 리턴한다.
     */
    public final static String formatNumber(Double obj) {
        // Example: 3.0 prints as "3.0", loses the trailing zero and then the point, and becomes
        // "3"; "2.5" stays unchanged. Text without a point is returned as is.
        String numStr = obj.toString();

        if (numStr.indexOf('.') == -1) {
            return numStr;
        }

        StringBuffer buf = new StringBuffer(numStr);

        boolean bDone = false;
        while (bDone == false) {
            // Trailing zeros are removed one at a time. A point left at the end is removed too and
            // stops the loop.
            char lc = buf.charAt(buf.length() - 1);

            if (lc == '0') {
                buf.setLength(buf.length() - 1);
            } else if (lc == '.') {
                buf.setLength(buf.length() - 1);
                bDone = true;
            } else {
                bDone = true;
            }
        }

        return buf.toString();
    }

    private final int compareTypes(short fromType, short toType) {
        // Side effect: useTypeOrder ends true only when a type-4 cell meets a different non-empty
        // type, and only then is the returned value used. It is not negated for descending order,
        // so type-4 cells go after the other non-empty types in both directions. Example: from 4,
        // to 1 returns 1 and the caller swaps.
        useTypeOrder = true;
        // 빈 셀(형식 0)이 있으면 값으로 비교한다
        if (fromType == 0 || toType == 0) {
            useTypeOrder = false;
            return 0;
        }

        // 형식 4는 다른 형식보다 뒤로 보낸다
        if (fromType == 4) {
            if (toType == 4) {
                useTypeOrder = false;
                return 0;
            } else {
                return 1;
            }
        } else if (toType == 4) {
            return -1;
        }
        useTypeOrder = false;
        return 0;
    }

    /**********************************************************
     * 지정한 문자가 특수문자리스트에 존재하는지를 판별한다.
     * 
     * @param c 특수문자 판별 대상 문자
     * @return 특수문자리스트에서의 위치, 특수문자가 아니면 -1
     */
    private int indexOfSpecial(char c) {
        for (int i = 0; i < SPECIAL_CHARS.length; i++) {
            if (c == SPECIAL_CHARS[i]) {
                return i;
            }
        }
        return -1;
    }

    /***********************************************************
     * 사용자 리스트에 지정한 값의 index를 구한다. index 번호가 존재하지 않는다면 -1을 리턴한다.
     * 
     * @param p_strRef 검색할 사용자 리스트 값
     * @return 인덱스 값
     */
    private int indexOfCustom(String p_strRef) {
        // Returns -1 when no custom list is set.
        if (customOrder == null) {
            return -1;
        }

        String _item = null;
        for (int idx = 0; idx < customOrder.length; idx++) {
            _item = customOrder[idx];
            // Without case sensitivity the list entry is upper-cased to match the upper-cased
            // lookup string.
            if (!caseSensitive) {
                _item = _item.toUpperCase();
            }

            if (_item.equals(p_strRef) || _item.toUpperCase().equals(p_strRef)) {
                return idx;
            }
        }

        return -1;
    }

    /**********************************************************
     * 정렬 문자열 함수를 구한다.
     * 
     * @return CharOrderComparator 콜레이터
     */
    private static CharOrderComparator getCollator() {
        // Created once from the locale in effect at first use and shared by all sorters; later
        // locale changes do not reach it.
        if (collator == null) {
            collator = CharOrderComparator.getInstance(LocaleManager.getLocale());
        }

        return collator;
    }

    static SheetDocument getDocument(RangeSorter sorter) {
        return sorter.document;
    }
}
