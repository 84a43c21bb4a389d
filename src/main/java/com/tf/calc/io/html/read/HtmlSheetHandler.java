/*
 * Writes the table in an HTML document's body into a sheet, starting at a parent range. bindStyle
 * may first make the body's style the sheet default, then writeRows applies column widths, places
 * each cell while honouring the merged ranges from computeMergedRanges, and ends with
 * clearMergedCells. convert must run first, because applyColumnWidths and the rowspan handling
 * read range and applyCell shifts formulas toward it. rowsWritten records how many rows of the
 * parent range the last writeRows passed through.
 */
package com.tf.calc.io.html.read;

import com.tf.calc.doc.CalcCell;
import com.tf.calc.doc.CellRangeEditor;
import com.tf.calc.doc.SheetDocument;
import com.tf.calcedit.doc.ColumnInfoRecord;
import com.tf.calcedit.exception.EditException;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.ColumnInfo;
import com.tf.ccdoc.ColumnInfoTable;
import com.tf.common.debug.DebugFlags;
import com.tf.xcom.ccformat.format.CcFormatCellFormat;
import com.tf.xcom.ccutil.NumericValue;

import java.util.ArrayList;
import java.util.List;

public class HtmlSheetHandler extends AbstractHtmlHandler {
    private int rowsWritten;
    private HtmlDocumentHandler sheetTag = new HtmlDocumentHandler(this);
    
    public HtmlSheetHandler(StyleSheet options, CssParser context) {
        super(options, context);
    }
    
    /**
     * With parent links on, the body style becomes the sheet default before any row is written, so
     * the default-style comparisons in applyColumnWidths are made against it.
     */
    public void bindStyle(SheetDocument sheetDocument, CcDocumentRowRange parentRange) {
        if(options.hasParentLinks()){
            sheetDocument.setDefaultStyle(sheetTag.getBodyHandler().getStyle().writeTo(
                sheetDocument.getDocument()
            ));
            
            writeRows(sheetDocument, parentRange);
        }else{
            writeRows(sheetDocument, parentRange);
        }
    }
    
    /**
     * Applies col tags from range's start column onward, one sheet column per unit of span. A
     * missing column record is created only when mso-width-source is "userset" or the column's
     * style differs from the sheet default; an existing record always takes the width and takes
     * the style only when it differs from the default. Example: a col with span 3 at start column
     * 2 touches columns 2, 3 and 4.
     */
    private void applyColumnWidths(SheetDocument sheetDocument, CcDocumentRowRange parentRange, List columnData){
        if(columnData == null) return;
        
        ColumnInfoTable textTable = sheetDocument.getTextTable();
        int workingIndex = range.getStartColumn();
        short defaultStyleIndex = sheetDocument.getDefaultStyle();
        
        for(int colIndex=0;colIndex<columnData.size();colIndex++){
            ColHandler colTag = (ColHandler) columnData.get(colIndex);
            CellStyle style = (CellStyle) colTag.getStyle();
            
            String widthSource = style.getProperty("mso-width-source:");
            boolean widthChosen = widthSource != null && widthSource.equals("userset");
            short styleIndex = style.writeTo(sheetDocument.getDocument());
            
            for(int j=0;j<colTag.getSpan();j++){
                ColumnInfo colRecord = textTable.getColumnInfo(workingIndex);
                
                if(colRecord == null){
                    if(widthChosen || styleIndex != defaultStyleIndex){
                        textTable.setColumnInfo(workingIndex, new ColumnInfoRecord(
                        	workingIndex, workingIndex, 
                        	(short) colTag.getWidth(), styleIndex));
                    }
                }else{
                    colRecord.setWidth((short) colTag.getWidth());
                    
                    if(styleIndex != defaultStyleIndex) colRecord.setStyleIndex(styleIndex);
                }
                
                workingIndex++;
            }
        }
    }
    
    /**
     * Write data cells onto the target sheet.
     * 
     * @param sheetDocument     sheet to store cell data.
     * @param parentRange       parent cell range
     */
    private void writeRows(SheetDocument sheetDocument, CcDocumentRowRange parentRange){
        int rowIndex = parentRange.getStartRow();
        int colIndex = parentRange.getStartColumn();
        
        // Computed here if no earlier call did, because findMergedRange below reads only the
        // cache.
        if(mergedRanges == null){
            mergedRanges = splitStyles(parentRange);
        }
        
        TableHandler tableTag = sheetTag.getBodyContent();
        List columnData = tableTag.getColumns();
        
        // Column widths are skipped when the handler has been switched off through setActive.
        if(enabled && columnData != null){
            applyColumnWidths(sheetDocument, parentRange, columnData);
        }
        
        List rows = tableTag.getRows();
        List handledRanges = null;
        
        for (int i = 0; i < rows.size(); i++) {
            final TableRowReader rowTag = (TableRowReader) rows.get(i);
            
            // A row tag with rowspan above 1 writes no cells; it advances rowIndex by rowspan
            // minus 1 here, and the end of the loop adds 1, so it uses exactly rowspan rows. The
            // inner loop only moves colIndex, which is reset right after.
            if(rowTag.getRowspan() > 1){
                for(int span=1;span<rowTag.getRowspan();span++){
                    for(int col=range.getStartColumn();col<=range.getEndColumn();col++){
                        colIndex++;
                    }
                    
                    colIndex = parentRange.getStartColumn();
                    rowIndex++;
                }
            }else{
                List rowContent = rowTag.getCells();
                
                for (int j = 0; j < rowContent.size(); j++) {
                    // Jumps past ranges already met in this pass, so a cell that follows an
                    // earlier rowspan lands beyond it.
                    colIndex = skipMergedColumns(handledRanges, rowIndex, colIndex);
                    CcDocumentRowRange range = findMergedRange(rowIndex, colIndex);
                    TableCellReader cellData = (TableCellReader) rowContent.get(j);
                    
                    if(range != null){
                        if(handledRanges == null){
                            handledRanges = new ArrayList();
                        }
                        
                        // The range is recorded even when this cell is not its anchor, so later
                        // cells skip it.
                        handledRanges.add(range);
                        
                        // Only the anchor writes content; every other cell of the range is given
                        // the anchor's resulting style index, and then the range editor receives
                        // the range together with the anchor cell.
                        if((rowIndex == range.getStartRow()) && (colIndex == range.getStartColumn())){
                            applyCell(sheetDocument, rowIndex, colIndex, cellData);
                            short styleIndex = sheetDocument.getCellStyleIndex(rowIndex, colIndex);
                            
                            for(int y=range.getStartRow();y<=range.getEndRow();y++){
                                for(int x=range.getStartColumn();x<=range.getEndColumn();x++){
                                    if(y == rowIndex && x == colIndex) continue;
                                    
                                    sheetDocument.setCellStyleAt(y, x, styleIndex);
                                }
                            }
                            
                            CellRangeEditor helper = sheetDocument.getHelper();
                            try {
                                helper.editRangeWith(range, sheetDocument.getCell(rowIndex, colIndex));
                            } catch (EditException e) {
                                if(DebugFlags.DEBUG){
                                    DebugFlags.printStackTrace(e);
                                }
                            }
                        }
                        
                        // The column moves past the range width whether or not this cell was its
                        // anchor.
                        colIndex += range.getColumnCount();
                    }else{
                        // A colspan with no merged range, meaning its span was ignored, is spread
                        // over plain cells: the first cell's right border, the middle cells' inner
                        // borders and the last cell's left border are set to style 0 and color 57.
                        // Example: colspan 3 at column 5 writes content to column 5 and style-only
                        // cells to columns 6 and 7.
                        if(cellData.getColspan() > 1){
                            CellStyle cellStyle = (CellStyle) cellData.getStyle();
                            CcFormatCellFormat cellFormat = cellStyle.getFormat();
                            
                            for(int span=0;span<cellData.getColspan();span++){
                                CcFormatCellFormat colFormat = (CcFormatCellFormat) cellFormat.clone();
                                
                                if(span == 0){
                                    colFormat.setRightBorderStyle((byte) 0);
                                    colFormat.setRightBorderColor((byte) 57);
                                    
                                    // The cell tag's format is swapped for the changed clone
                                    // before applyCell, because applyCell writes the style taken
                                    // from the cell tag.
                                    cellStyle.setFormat(colFormat);
                                    applyCell(sheetDocument, rowIndex, colIndex, cellData);
                                }else{
                                    if(span == cellData.getColspan() - 1){
                                        colFormat.setLeftBorderStyle((byte) 0);
                                        colFormat.setLeftBorderColor((byte) 57);
                                    }else{
                                        colFormat.setRightBorderStyle((byte) 0);
                                        colFormat.setRightBorderColor((byte) 57);
                                        
                                        colFormat.setLeftBorderStyle((byte) 0);
                                        colFormat.setLeftBorderColor((byte) 57);
                                    }
                                    
                                    // Columns after the first get a newly added format and no
                                    // content.
                                    short styleIndex = (short) sheetDocument.getDocument()
                                        .getStyleSet().addFormat(colFormat);
                                    sheetDocument.setCellStyleAt(rowIndex, colIndex, styleIndex);
                                }
                                
                                colIndex++;
                            }
                        }else{
                            applyCell(sheetDocument, rowIndex, colIndex, cellData);
                            colIndex++;
                        }
                    }
                    
                    // Remaining cells past the parent range's right edge are dropped for this row.
                    if(colIndex > parentRange.getEndColumn()){
                        break;
                    }
                }
            }
            
            colIndex = parentRange.getStartColumn();
            rowIndex++;
            // Updated after every row, so it reflects progress even when the loop stops early at
            // the parent range's bottom edge.
            rowsWritten = rowIndex - parentRange.getStartRow();
            
            if(rowIndex > parentRange.getEndRow()) break;
        }
        
        clearMergedCells(sheetDocument, parentRange);
    }
    
    /**
     * Returns the first column at or after colIndex that no handled range covers on this row,
     * recursing past each covering range's end column. Example: handled ranges over columns 1 to 2
     * and 3 to 4 on this row move column 1 to 5.
     */
    private int skipMergedColumns(List handledRanges, int rowIndex, int colIndex){
        if(handledRanges == null) return colIndex;
        
        for(int i=0;i<handledRanges.size();i++){
            CcDocumentRowRange range = (CcDocumentRowRange) handledRanges.get(i);
            
            if(range.contains(rowIndex, colIndex))
                return skipMergedColumns(
                    handledRanges, 
                    rowIndex, 
                    range.getEndColumn() + 1);
        }
        
        return colIndex;
    }
    
    /**
     * Visits each cell of the parent range, capped at the sheet's last row and column, skipping
     * missing rows and the non-anchor cells of merged ranges, and calls clear on every remaining
     * CalcCell.
     */
    private void clearMergedCells(SheetDocument sheetDocument, CcDocumentRowRange parentRange){
        int rowIndex = parentRange.getStartRow();
        int endRow = Math.min(parentRange.getEndRow(), sheetDocument.getLastRow());
        
        for(;rowIndex<=endRow;rowIndex++){
            if(sheetDocument.getRow(rowIndex) == null) continue;
            
            int colIndex = parentRange.getStartColumn();
            int endCol = Math.min(parentRange.getEndColumn(), sheetDocument.getLastColumn());
            
            for(;colIndex<=endCol;colIndex++){
                CcDocumentRowRange range = sheetDocument.getMergedRangeList().getAt(rowIndex, colIndex);
                
                if(range != null && ((rowIndex != range.getStartRow()) || (colIndex != range.getStartColumn()))){
                    continue;
                }
                
                NumericValue cell = sheetDocument.getCell(rowIndex, colIndex);
                
                if(cell instanceof CalcCell){
                    ((CalcCell) cell).clear();
                }
            }
        }
    }
    
    public HtmlHandler getRootHandler() {
        return sheetTag;
    }
    
    /**
     * Computed once: the row count comes from the table's getTotalWidth and the column count from
     * getMaxColumns, both counted from the parent range's top-left. Example: a parent at 0,0 with
     * 4 and 3 gives 0,0 to 3,2.
     */
    public CcDocumentRowRange convert(CcDocumentRowRange parentRange) {
        if(range == null){
            TableHandler tableTag = sheetTag.getBodyContent();
            
            range = new CcDocumentRowRange(
                parentRange.getStartRow(), 
                parentRange.getStartColumn(), 
                parentRange.getStartRow() + tableTag.getTotalWidth() - 1, 
                parentRange.getStartColumn() + tableTag.getMaxColumns() - 1);
        }
        
        return range;
    }
    
    public CcDocumentRowRange[] splitStyles(CcDocumentRowRange parentRange){
        return computeMergedRanges(parentRange, sheetTag.getBodyContent());
    }

    /**
     * Zero until convert has set range.
     */
    public int getRangeRowCount() {
        if(range == null) return 0;
        return range.getRowCount();
    }
    
    public int getColumnOffset(){
        return 0;
    }
    
    public int getRowsWritten(){
        return rowsWritten;
    }
}
