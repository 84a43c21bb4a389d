/*
 * Holds the cell-writing and merge-range logic that the HTML sheet, table and single-cell handlers
 * share when copying parsed HTML into a sheet. applyCell is the entry point for each cell: it
 * writes the cell's style into the document, leaves array-formula cells alone, clears the target
 * and dispatches by value type to one of the apply writers. Formula writing reads the range field,
 * so a subclass's convert must set it before cells are applied. computeMergedRanges caches its
 * result in mergedRanges, which findMergedRange reads, so the merged ranges must be computed
 * before cells are looked up.
 */
package com.tf.calc.io.html.read;

import com.tf.calc.doc.CalcCell;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.FlaggedRangeFormula;
import com.tf.calc.doc.RangeFormulaList;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.edit.CellChange;
import com.tf.calc.formula.FormulaParser;
import com.tf.calc.formula.FormulaShifter;
import com.tf.calc.formula.parser.ParseError;
import com.tf.calcedit.exception.EditException;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.common.debug.DebugFlags;
import com.tf.xcom.ccformat.format.CcFormatCellFormat;
import com.tf.xcom.cctext.TextPosition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class AbstractHtmlHandler implements ParseContext {
    /**
     * A text cell whose whole content is one of these characters is written as style only.
     */
    private static final char[] whitespaceChars = { (char) 0x3000, (char) 0x20 };
    
    /**
     * Style rules returned by getRules; the reader passes the same instance to every handler it
     * creates.
     */
    protected StyleSheet options;
    protected CssParser context;
    protected Map attributes;
    /**
     * Changed through setActive; HtmlSheetHandler checks it before applying column widths.
     */
    protected boolean enabled = true;
    /**
     * Where this handler sits in the sheet; a subclass's convert sets it on its first call, and
     * applyFormulaCell uses it as the destination when shifting formulas, so convert must run
     * before formula cells are written.
     */
    protected CcDocumentRowRange range;
    /**
     * Cache filled by computeMergedRanges; null until first computed and an empty array when the
     * table has no recorded spans.
     */
    protected CcDocumentRowRange[] mergedRanges;
    
    public AbstractHtmlHandler(StyleSheet options, CssParser context) {
        this.options = options;
        this.context = context;
    }
    
    /**
     * The style is written to the document first so that the horizontal alignment can be read from
     * the resulting cell format and passed to the text writer. When an array formula already
     * covers the cell, its content is left untouched, so cells inside an existing array keep their
     * shared formula.
     */
    protected void applyCell(SheetDocument sheetDocument, int row, int col, final TableCellReader cellTag) {
        CalcDocument document = (CalcDocument) sheetDocument.getDocument();
        short styleIndex = ((CellStyle) cellTag.getStyle()).writeTo(document);
        
        CcFormatCellFormat cellFormat = sheetDocument.getCellFormat(styleIndex);
        int halign = cellFormat.getHorizontalAlignment();
        
        FlaggedRangeFormula existingArrayFormula = (FlaggedRangeFormula) sheetDocument.getFormulaRanges().getAt(row, col);
        if (existingArrayFormula == null) {
            // Clearing first means no old value or formula survives when the new content is of a
            // different type.
            sheetDocument.getTarget().clearCell(row, col);
            
            // value types: 8 formula, 1 number, 3 boolean, 4 error, anything else text
            final short valueType = cellTag.getValueType();
                if (valueType == 8) {
                    applyFormulaCell(sheetDocument, row, col, cellTag, styleIndex);
                } else if (valueType == 1) {
                    applyNumberCell(sheetDocument, row, col, cellTag, styleIndex);
                } else if (valueType == 3) {
                    applyBooleanCell(sheetDocument, row, col, cellTag, styleIndex);
                } else if (valueType == 4) {
                    applyErrorCell(sheetDocument, row, col, cellTag, styleIndex);
                } else {
                    applyTextCell(sheetDocument, row, col, cellTag, styleIndex, halign);
                }
        }
    }
    
    /**
     * Parses the formula text and shifts its references as if the block moved from an origin at
     * 0,0 to this.range. For example, with range starting at row 10, column 2, references are
     * adjusted as for a move from 0,0 to 10,2, so a formula written relative to the table's
     * top-left matches where the table is placed. Parse and edit failures are printed only under
     * DebugFlags.DEBUG, and the cell stays as applyCell cleared it.
     */
    protected void applyFormulaCell(SheetDocument sheetDocument, int row, int col, final TableCellReader cellTag, short styleIndex){
        CalcDocument document = (CalcDocument) sheetDocument.getDocument();
        String formula = cellTag.getFormula();
        
        try {
            byte[] ptgBytes = document.getFormulaHost().getParser()
                .parse(formula);
            
            // A clone is moved so that this.range itself keeps its position for use as the
            // destination.
            CcDocumentRowRange oldParentRange = (CcDocumentRowRange) this.range.clone();
            oldParentRange.moveTo(0, 0);
            
            byte[] shiftedPtgBytes = FormulaShifter.adjustFormulaForRange(
                document, 
                ptgBytes, 
                sheetDocument.getSheetIndex(), 
                sheetDocument.getSheetIndex(), 
                oldParentRange, 
                sheetDocument.getSheetIndex(), 
                this.range);
            
            // A non-null array range means the cell belongs to an array formula; its coordinates
            // are relative to the table and are shifted below by this.range's start.
            CcDocumentRowRange oldRange = cellTag.getArrayFormula();
            if(oldRange != null) {
                RangeFormulaList rangeList = sheetDocument.getFormulaRanges();
                CcDocumentRowRange range = (CcDocumentRowRange) oldRange.clone();
                range.shift(this.range.getStartRow(), this.range.getStartColumn());
                
                // Only the anchor cell, the top-left of the shifted array range, builds the array;
                // other member cells of the same array do nothing here because the anchor fills
                // the whole range.
                if((range.getStartRow() == row) 
                        && (range.getStartColumn() == col)) {
                    // The range is cloned again so later changes to the local copy do not reach
                    // the registered formula.
                    rangeList.add(new FlaggedRangeFormula(
                        (CcDocumentRowRange) range.clone(), 
                        shiftedPtgBytes, 
                        (byte) 0));
                    
                    // Built from the anchor's row and column, these bytes go into every cell of
                    // the array range.
                    byte[] ptgBytes2 = FormulaParser.buildPtgBytes(
                        sheetDocument.getDocument(), 
                        range.getStartRow(), 
                        range.getStartColumn());
                    
                    try {
                        // Walking from the bottom-right to the top-left writes the anchor last, so
                        // its change event fires only after every member cell holds the formula
                        // bytes.
                        for (int rowIndex = range.getEndRow(); rowIndex >= range.getStartRow(); rowIndex--) {
                    		for (int colIndex = range.getEndColumn(); colIndex >= range.getStartColumn(); colIndex--) {
                                sheetDocument.setFormulaBytes(rowIndex, colIndex, ptgBytes2, 
                                    null, (byte) 0, styleIndex);
                                
                                if((rowIndex == range.getStartRow()) 
                                        && (colIndex == range.getStartColumn())) {
                                    Object value = null;
                                    
                                    CalcCell cell = 
                                        (CalcCell) sheetDocument.getCell(rowIndex, colIndex);
                                    // The change is built from the real shifted formula rather
                                    // than ptgBytes2; a null change means nothing is fired.
                                    CellChange change = ((CalcDocument) sheetDocument.getDocument()).getFormulaHost().createCellChange(
                                        shiftedPtgBytes, cell, cell.getRowIndex(), cell.getColumnIndex(), 
                                        cell.getSheetIndex());
                                    
                                    if(change != null) {
                                        sheetDocument.getEventDispatcher().fire(change, false);
                                    }
                                }
                            }
                        }
                    } catch (EditException e) {
                    	e.printStackTrace();
                    }
                }
            } else {
                // A formula outside any array is written to this one cell only.
                sheetDocument.setFormulaBytes(row, col, shiftedPtgBytes, null, (byte) 0, styleIndex);
                sheetDocument.updateCell(
                    (CalcCell) sheetDocument.getCell(row, col), false);
            }
        } catch (ParseError e) {
            if(DebugFlags.DEBUG){
                e.printStackTrace();
            }
        } catch (EditException e) {
            if(DebugFlags.DEBUG){
                e.printStackTrace();
            }
        }
    }
    
    
    
    /**
     * The value attribute takes priority; without it the visible text is parsed, and when that
     * text is not a number or is null the cell gets its style and the text is stored instead.
     * Example: text "12.5" becomes the number 12.5, while text "n/a" becomes a text cell.
     */
    protected void applyNumberCell(SheetDocument sheetDocument, int row, int col, TableCellReader cellTag, short styleIndex){
        String rawNumber = cellTag.getValue();
        
        if (rawNumber != null) {
            sheetDocument.setNumber(row, col, Double.parseDouble(rawNumber), styleIndex);
        } else {
            try {
                sheetDocument.setNumber(row, col, Double.parseDouble(cellTag.getText()), styleIndex);
            } catch (Exception e) {
                if(DebugFlags.DEBUG){
                    DebugFlags.printStackTrace(e);
                }
                sheetDocument.setCellStyleAt(row, col, styleIndex);
                // set text value
                sheetDocument.setCellValue(sheetDocument.getTarget(), row, col, cellTag.getText());
            }
        }

    }
    
    /**
     * The value attribute is used first, then the text; only a case-insensitive "true" gives true,
     * any other string gives false, and with neither present the cell is false.
     */
    protected void applyBooleanCell(SheetDocument sheetDocument, int row, int col, TableCellReader cellTag, short styleIndex){
        String rawBool = cellTag.getValue();
        
        if (rawBool == null) {
            rawBool = cellTag.getText();
        }
        
        if (rawBool != null) {
            try {
                sheetDocument.setBoolean(row, col, 
                        rawBool.equalsIgnoreCase("true") ? true : false, styleIndex);
            } catch (Exception e) {
                if(DebugFlags.DEBUG){
                    DebugFlags.printStackTrace(e);
                }
                sheetDocument.setCellStyleAt(row, col, styleIndex);
                // set text value
                sheetDocument.setCellValue(sheetDocument.getTarget(), row, col, cellTag.getText());
            }
        } else { // default
            sheetDocument.setBoolean(row, col, false, styleIndex);
        }
        
    }
    
    /**
     * Maps an error literal from the value attribute or the text, compared case-insensitively, to
     * the document's error code; an unknown literal and a missing value both get the same code as
     * #VALUE!.
     */
    protected void applyErrorCell(SheetDocument sheetDocument, int row, int col, TableCellReader cellTag, short styleIndex){
        String rawError = cellTag.getValue();
        
        if (rawError == null) {
            rawError = cellTag.getText();
        }
        
        if (rawError != null) {
            int errorType;
            
            if (rawError.equalsIgnoreCase("#DIV/0!")) {
                errorType = 7;
            } else if (rawError.equalsIgnoreCase("#N/A")) {
                errorType = 42;
            } else if (rawError.equalsIgnoreCase("#NAME?")) {
                errorType = 29;
            } else if (rawError.equalsIgnoreCase("#NULL!")) {
                errorType = 0;
            } else if (rawError.equalsIgnoreCase("#NUM!")) {
                errorType = 36;
            } else if (rawError.equalsIgnoreCase("#REF!")) {
                errorType = 23;
            } else if (rawError.equalsIgnoreCase("#VALUE!")) {
                errorType = 15;
            } else {
                errorType = 15;
            }
            
            sheetDocument.setError(row, col, (byte) errorType, styleIndex);
        } else {
            sheetDocument.setError(row, col, (byte) 15, styleIndex);
        }
    }
    
    /**
     * Builds the cell string from the trimmed cell text followed by the untrimmed text of each
     * font and span child. Each font child adds a rich-text run at its offset in the combined
     * string with the font's own style; span text is appended without a run, so it carries
     * whatever run comes before it. Example: text " ab " with a font child "cd" gives "abcd" and
     * one run at offset 2.
     */
    protected void applyTextCell(SheetDocument sheetDocument, int row, int col, TableCellReader cellTag, 
            short styleIndex, int halign)
    {
        List children = cellTag.getChildren();
        StringBuffer builder = new StringBuffer();
        List textPositions = null;
        int textOffset = 0;
        String text = cellTag.getText();
        boolean hasText;
        
        // A cell with children counts as non-empty even when its own text is empty, since the
        // children may carry text.
        hasText = (text != null) && (text.length() > 0);
        hasText |= (children != null) && (children.size() > 0);
        
        // skip empty cells
        if(!hasText){
            // An empty cell still receives its style index.
            sheetDocument.setCellStyleAt(row, col, styleIndex);
            return;
        }
        
        // append the cell text
        String mainText;
        if (text == null) {
            mainText = "";
        } else {
            mainText = text.trim();
        }
        // Run offsets are counted from the trimmed text, so they index into the final combined
        // string.
        textOffset = mainText.length();
        builder.append(mainText);
        
        // append child texts
        if (children != null) {
            // The list exists whenever children exist, even if no run is added; the size check
            // before setRichText covers that.
            textPositions = new ArrayList();
            
            for (int childIndex = 0; childIndex < children.size(); childIndex++) {
                HtmlHandler child = (HtmlHandler) children.get(childIndex);
                
                // Children other than font and span add no text.
                if (child.getTagName().equalsIgnoreCase("font")) {
                    FontHandler fontTag = (FontHandler) child;
                    String childText = fontTag.getText();
                    
                    if (childText == null) {
                        continue;
                    }
                    
                    short styleIndex2 = fontTag.getStyle().writeTo(sheetDocument.getDocument());
                    textPositions.add(new TextPosition((short) textOffset, styleIndex2));
                    textOffset += childText.length();
                    
                    builder.append(childText);
                } else if (child.getTagName().equalsIgnoreCase("span")) {
                    SpanHandler spanTag = (SpanHandler) child;
                    String childText = spanTag.getText();
                    
                    if (childText == null) {
                        continue;
                    }
                    
                    textOffset += childText.length();
                    builder.append(childText);
                }
            }
        }
        
        String builderString = builder.toString();
        
        // unwrap single white-space cell
        boolean singleWhitespace = (builderString.length() == 1) && isWhitespace(builderString.charAt(0));
        
        // process cell text
        if (singleWhitespace || (builderString.length() <= 0)) {
            sheetDocument.setCellStyleAt(row, col, styleIndex);
        } else {
            // A line feed turns on wrap text: the format is changed, added to the style set, and
            // the index returned replaces the style used for this cell.
            if (builderString.indexOf((char) 0xa) > -1) {
                CcFormatCellFormat xcomCellFormat = sheetDocument.getCellFormat(styleIndex);
                xcomCellFormat.setWrapText(true);
                int xfIndex = sheetDocument.getDocument().getStyleSet().addFormat(xcomCellFormat);
                styleIndex = (short) xfIndex;
            }
            
            // The text goes through the document's shared-string table and the cell holds its
            // index.
            sheetDocument.setStringIndex(row, col, sheetDocument.getDocument().addSharedString(builderString), styleIndex);
        }
        
        // process RTF information
        if(textPositions == null || textPositions.size() <= 0) return;
        
        TextPosition[] posArray = new TextPosition[textPositions.size()];
        for (int index = 0; index < textPositions.size(); index++) {
            posArray[index] = (TextPosition) textPositions.get(index);
        }
        
        sheetDocument.setRichText(row, col, posArray);
    }
    
    private boolean isWhitespace(char c) {
        for(int i=0;i<whitespaceChars.length;i++){
            if(c==whitespaceChars[i]) return true;
        }
        return false;
    }
    
    public StyleSheet getRules() {
        return options;
    }
    
    public CssParser getParser() {
        return context;
    }
    
    /**
     * Subclasses return their placement in the sheet, computing it from parentRange on the first
     * call and caching it in range.
     */
    public abstract CcDocumentRowRange convert(CcDocumentRowRange parentRange);
    
    /**
     * Scans the table rows from parentRange's top-left and records one range for each cell with
     * rowspan or colspan above 1 whose span is not ignored. Before a cell is placed, a recorded
     * range covering the current position moves the column past its width, so cells below an
     * earlier rowspan land to its right. A row whose own rowspan exceeds 1 contributes nothing and
     * advances the row by that span. Example: a cell at row 3, column 0 with rowspan 2 records 3,0
     * to 4,0; in row 4 the first cell is then placed at column 1.
     */
    protected CcDocumentRowRange[] computeMergedRanges(CcDocumentRowRange parentRange, TableHandler tableTag){
        if(mergedRanges != null) return mergedRanges;
        
        List ranges = new ArrayList();
        int rowIndex = parentRange.getStartRow();
        int colIndex = parentRange.getStartColumn();
        
        List rows = tableTag.getRows();
        for (int i = 0; i < rows.size(); i++) {
            final TableRowReader rowTag = (TableRowReader) rows.get(i);
            
            if(rowTag.getRowspan() > 1){
                rowIndex += rowTag.getRowspan();
                continue;
            }
            
            List rowContent = rowTag.getCells();
                
            for (int j = 0; j < rowContent.size(); j++) {
                TableCellReader cellData = (TableCellReader) rowContent.get(j);
                CcDocumentRowRange range = findMergedRangeIn(rowIndex, colIndex, ranges);
                if(range != null) colIndex += range.getColumnCount();
                
                // record only spans that are not ignored
                if(cellData.getRowspan() > 1 || cellData.getColspan() > 1){
                    if(!cellData.isIgnoreSpan()){
                        range = new CcDocumentRowRange(
                            rowIndex,
                            colIndex,
                            rowIndex + cellData.getRowspan() - 1,
                            colIndex + cellData.getColspan() - 1
                        );
                        ranges.add(range);
                    }
                }
                
                // The column advances by the colspan even when the span is ignored, so later cells
                // keep their HTML column positions.
                colIndex += cellData.getColspan();
            }
            
            colIndex = parentRange.getStartColumn();
            rowIndex++;
        }
        
        // at least return empty range list
        if(ranges.size() > 0){
            mergedRanges = new CcDocumentRowRange[ranges.size()];
            
            for(int i=0;i<mergedRanges.length;i++){
                mergedRanges[i] = (CcDocumentRowRange) ranges.get(i);
            }
            
            return mergedRanges;
        }
        
        mergedRanges = new CcDocumentRowRange[0];
        return mergedRanges;
    }
    
    /**
     * Reads only the cached mergedRanges, so splitStyles or computeMergedRanges must have run
     * first; returns the first range containing the cell, or null.
     */
    protected CcDocumentRowRange findMergedRange(int rowIndex, int colIndex){
        for(int i=0;i<mergedRanges.length;i++){
            CcDocumentRowRange range = mergedRanges[i];
            if(range.contains(rowIndex, colIndex)) return range;
        }
        return null;
    }
    
    /**
     * Same search over a list the caller supplies, used while that list is still being built; a
     * null or empty list gives null.
     */
    protected CcDocumentRowRange findMergedRangeIn(int rowIndex, int colIndex, List ranges){
        if(ranges == null || ranges.size() == 0) return null;
        
        for(int i=0;i<ranges.size();i++){
            CcDocumentRowRange range = (CcDocumentRowRange) ranges.get(i);
            if(range.contains(rowIndex, colIndex)) return range;
        }
        
        return null;
    }
    
    /**
     * Yes-or-no form of findMergedRangeIn with the same null and empty handling.
     */
    protected boolean isInMergedRange(int rowIndex, int colIndex, List ranges){
        if(ranges == null || ranges.size() == 0) return false;
        
        for(int i=0;i<ranges.size();i++){
            CcDocumentRowRange range = (CcDocumentRowRange) ranges.get(i);
            if(range.contains(rowIndex, colIndex)) return true;
        }
        
        return false;
    }
    
    public void setActive(boolean active){
        this.enabled = active;
    }
}
