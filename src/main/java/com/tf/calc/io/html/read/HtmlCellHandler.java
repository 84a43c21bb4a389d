/*
 * Handles HTML whose first tag is a cell-level tag and writes that one cell at the top-left of the
 * parent range through applyCell. convert fixes range to that single cell, which is also where
 * applyFormulaCell shifts formulas to, so convert should run before bindStyle.
 */
package com.tf.calc.io.html.read;

import com.tf.calc.doc.SheetDocument;
import com.tf.ccdoc.CcDocumentRowRange;

public class HtmlCellHandler extends AbstractHtmlHandler {
    private TableCellReader cellTag = new TableCellReader(this);
    
    public HtmlCellHandler(StyleSheet options, CssParser context) {
        super(options, context);
    }
    
    public void bindStyle(SheetDocument sheetDocument, CcDocumentRowRange parentRange) {
        applyCell(sheetDocument, parentRange.getStartRow(), parentRange.getStartColumn(), cellTag);
    }
    
    public HtmlHandler getRootHandler() {
        return cellTag;
    }
    
    public CcDocumentRowRange convert(CcDocumentRowRange parentRange) {
        if(range == null){
            range = new CcDocumentRowRange(
                parentRange.getStartRow(), 
                parentRange.getStartColumn(), 
                parentRange.getStartRow(), 
                parentRange.getStartColumn());
        }
        
        return range;
    }
    
    /**
     * A single cell has no spans, so no merged ranges are produced.
     */
    public CcDocumentRowRange[] splitStyles(CcDocumentRowRange parentRange){
        return null;
    }

    public int getRangeRowCount() {
        return 0;
    }
    
    public int getColumnOffset(){
        return 0;
    }
    
    public int getRowsWritten(){
        return 0;
    }
}
