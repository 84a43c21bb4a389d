/*
 * Writes an HTML table into a sheet at a parent range, applying each cell through applyCell and
 * passing computed spans to the sheet's range editor as merged ranges. The handler's range comes
 * from convert, which takes its row count from the table's getTotalWidth and its column count from
 * getMaxColumns. bindStyle reads that range for rows with rowspan, so convert must run first.
 * Writing stops at the parent range's right and bottom edges.
 */
package com.tf.calc.io.html.read;

import com.tf.calc.doc.CellRangeEditor;
import com.tf.calc.doc.SheetDocument;
import com.tf.calcedit.exception.EditException;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.RangeList;
import com.tf.common.debug.DebugFlags;
import com.tf.xcom.ccutil.NumericValue;

import java.util.List;

public class HtmlTableHandler extends AbstractHtmlHandler {
    private TableHandler tableTag = new TableHandler(this);
    
    public HtmlTableHandler(StyleSheet options, CssParser context) {
        super(options, context);
    }
    
    public void bindStyle(SheetDocument sheetDocument, CcDocumentRowRange parentRange) {
        int rowIndex = parentRange.getStartRow();
        int colIndex = parentRange.getStartColumn();
        
        if(mergedRanges == null) mergedRanges = splitStyles(parentRange);
        
        List rows = tableTag.getRows();
        
        for (int i = 0; i < rows.size(); i++) {
            final TableRowReader rowTag = (TableRowReader) rows.get(i);
            
            // A row tag with rowspan above 1 writes no content: for each spanned row, each column
            // of range gets the sheet default style and the cell object at colIndex is set to
            // null. rowIndex advances once per spanned row, then once more at the end of the loop.
            if(rowTag.getRowspan() > 1){
                for(int row=0;row<rowTag.getRowspan();row++){
                    for(int col=range.getStartColumn();col<=range.getEndColumn();col++){
                        sheetDocument.setCellObject(rowIndex, colIndex, (NumericValue) null);
                        sheetDocument.setCellStyleAt(rowIndex, col, sheetDocument.getDefaultStyle());
                        colIndex++;
                    }
                    
                    colIndex = parentRange.getStartColumn();
                    rowIndex++;
                }
            }else{
                List rowContent = rowTag.getCells();

                for (int j = 0; j < rowContent.size(); j++) {
                    CcDocumentRowRange range = findMergedRange(rowIndex, colIndex);
                    final TableCellReader cellData = (TableCellReader) rowContent.get(j);
                    
                    if (range != null) {
                        // apply styles only for range start cells
                        if((rowIndex == range.getStartRow()) && (colIndex == range.getStartColumn())){
                            applyCell(sheetDocument, rowIndex, colIndex, cellData);
                            CellRangeEditor helper = sheetDocument.getHelper();
                            
                            try {
                                // The whole range is handed to the editor as a single-entry
                                // RangeList.
                                helper.editRanges(new RangeList(range));
                            } catch (EditException e) {
                                if(DebugFlags.DEBUG){
                                    DebugFlags.printStackTrace(e);
                                }
                            }
                            
                            colIndex += range.getColumnCount();
                        }else{
                            colIndex += range.getColumnCount();
                            applyCell(sheetDocument, rowIndex, colIndex, cellData);
                            colIndex++;
                        }
                    } else {
                        applyCell(sheetDocument, rowIndex, colIndex, cellData);
                        colIndex++;

                        // The rest of an unmerged colspan is emptied and given the sheet default
                        // style, so the following cells keep their HTML column positions.
                        if (cellData.getColspan() > 1) {
                            for (int k = 1; k < cellData.getColspan(); k++) {
                                sheetDocument.setCellObject(rowIndex, colIndex, (NumericValue) null);
                                sheetDocument.setCellStyleAt(rowIndex, colIndex, sheetDocument.getDefaultStyle());
                                colIndex++;
                            }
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
            
            if(rowIndex > parentRange.getEndRow()) break;
        }
    }
    
    public HtmlHandler getRootHandler() {
        return tableTag;
    }
    
    public CcDocumentRowRange convert(CcDocumentRowRange parentRange) {
        if(range == null){
            range = new CcDocumentRowRange(
                parentRange.getStartRow(), 
                parentRange.getStartColumn(), 
                parentRange.getStartRow() + tableTag.getTotalWidth() - 1, 
                parentRange.getStartColumn() + tableTag.getMaxColumns() - 1);
        }
        
        return range;
    }
    
    public CcDocumentRowRange[] splitStyles(CcDocumentRowRange parentRange){
        return computeMergedRanges(parentRange, tableTag);
    }

    public int getRangeRowCount() {
        return 0;
    }

    public int getColumnOffset() {
        return 0;
    }
    
    public int getRowsWritten(){
        return 0;
    }
}
