package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlAttributeProvider;
import com.tf.calcview.io.xml.XmlElementWriter;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.CellRow;
import com.tf.xcom.util.XTwipsMap;

/**
 * Writes Row element to XML file.
 */
public class RowWriter implements XmlElementWriter, XmlAttributeProvider {
    
    /** 
     * Writes Row element to xml file.
     * 
     * @param xmlWriter Reference to XmlWriter object to which element will 
     *         be written.
     * @param indent Indentation level.
     * @param activeSheet Reference to {@link ActiveSheet} object containing data.
     * @param rowIndex Index of row to be written.
     * @param hiddenColCount Value of the Span attribute, written when positive.
     * @param row Reference to {@link CellRow} object containing row properties.
     * @param writeIndex Indicates whether the row index attribute 
     *          should be written.
     */
    public static void writeRow(XmlWriter xmlWriter, String indent,
            ActiveSheet activeSheet, int rowIndex, int hiddenColCount, 
            CellRow row, boolean writeIndex) {
        // Attributes are built before the element opens; cells follow as children one indent level
        // deeper.
        xmlWriter.startElement(indent, "Row", 
                buildRowAttributes(activeSheet, rowIndex, hiddenColCount, row, writeIndex), true, true);
        writeRowCells(xmlWriter, indent + " ", activeSheet, rowIndex, hiddenColCount, row);
        xmlWriter.endElement(indent, "Row", true);
    }
    
    /** 
     * Builds Row element attributes for writing to xml file.
     * 
     * @param activeSheet Reference to {@link ActiveSheet} object containing data.
     * @param rowIndex Index of row to be written.
     * @param hiddenColCount Value of the Span attribute, written when positive.
     * @param row Reference to {@link CellRow} object containing row properties.
     * @param writeIndex Indicates whether the row index attribute 
     *          should be written.
     */
    private static XmlAttribute[] buildRowAttributes(ActiveSheet activeSheet,
            int rowIndex, int hiddenColCount, CellRow row, boolean writeIndex) {
        // Each slot holds one optional attribute and stays null when that attribute is omitted.
        XmlAttribute[] attrs = new XmlAttribute[7];
        
        // Common Attributes
        if (writeIndex) {
            // rowIndex is written as given; the cell loop treats it as 1-based, comparing merged
            // regions against rowIndex - 1.
            attrs[0] = new XmlAttribute("ss:Index", String.valueOf(rowIndex));
        }
        
        // Optional Attributes
        if (row.getRowFormat().isCustomHeight()) {
            // A custom height turns auto-fit off explicitly.
            attrs[1] = new XmlAttribute("ss:AutoFitHeight", "0"); 
        }
        
        // Height is written only when it differs from the sheet default, converted from twips to
        // points.
        if (row.getRowFormat().getHeight() != activeSheet.getDefaultRowHeight()) {
            attrs[2] = new XmlAttribute("ss:Height", String.valueOf(
                    XTwipsMap.twipsToPoints(row.getRowFormat().getHeight())));
        }
        
        if (row.getRowFormat().isHidden()) {
            attrs[3] = new XmlAttribute("ss:Hidden", "1");
        }
        
        // A zero or negative count writes no Span.
        if (hiddenColCount > 0) {
            attrs[4] = new XmlAttribute("ss:Span", String.valueOf(hiddenColCount));
        }
        
        if (row.getRowFormat().getStyleIndex() != 0) {
            // The "s" prefix matches the Style ID that StyleWriter builds, so style 5 is
            // referenced as s5; style 0 writes nothing.
            attrs[5] = new XmlAttribute("ss:StyleID", "s" + String.valueOf(row.getRowFormat().getStyleIndex()));
        }
        
        return attrs;
    }
    
    /** 
     * Writes row cells to xml file.
     * 
     * @param xmlWriter Reference to XmlWriter object to which element will 
     *         be written.
     * @param indent Indentation level.
     * @param activeSheet Reference to {@link ActiveSheet} object containing data.
     * @param rowIndex Index of row to be written.
     * @param hiddenColCount Value of the Span attribute of the row.
     * @param row Reference to {@link CellRow} object containing row properties.
     */
    private static void writeRowCells(XmlWriter xmlWriter, String indent,
            ActiveSheet activeSheet, int rowIndex, int hiddenColCount, CellRow row) {
        // index of last cell written out. Used to decide whether the Index
        // attribute of the currently written cell is needed.
        int prevCellIndex = 0;
        
        // go through each column and see if it actually contains a value.
        for (int j = row.getColumnRange().getFirst(); j <= row.getColumnRange().getLast() && j <= 255; j++) {
            // Columns are 0-based here and written 1-based as j + 1; the loop stops at column 255
            // however far the row's range extends.
            if (row.getCell(j) == null) {
                continue;
            }
            
            // j + 1 matches findCellAt's 1-based arguments, which it turns back to 0-based.
            CcDocumentRowRange mergedRegion = findCellAt(activeSheet, rowIndex, j + 1);
            // A cell needs ss:Index when it does not directly follow the last column counted. For
            // example, prevCellIndex 2 and a cell at column 5 give 5 - 2 = 3, so Index is written.
            if (mergedRegion != null) {
                // A cell inside a region that starts in an earlier row matches neither branch. It
                // is skipped and prevCellIndex is left unchanged, so the next written cell gets an
                // Index.
                if (mergedRegion.getFirstRow() == rowIndex - 1 && 
                        mergedRegion.getFirstColumn() == j) {
                    // this is the first cell of a merged region that starts
                    // in the row currently being written.
                    CellWriter.writeCell(xmlWriter, indent, activeSheet, rowIndex,
                            j + 1, (j + 1 - prevCellIndex != 1));
                    prevCellIndex = j + 1;
                } else if (mergedRegion.getFirstRow() == rowIndex - 1) {
                    // this cell is covered by a merged region starting in
                    // this row, so it is not written.
                    prevCellIndex = j + 1;
                }
            } else {
                // not a merged cell
                CellWriter.writeCell(xmlWriter, indent, activeSheet, rowIndex,
                        j + 1, (j + 1 - prevCellIndex != 1));
                prevCellIndex = j + 1;
            }
        }
    }
    
    /**
     *  Returns the merged region containing the given cell.
     * @param activeSheet ActiveSheet instance.
     * @param iRow The row number.
     * @param iCol The column number.
     * @return The CcDocumentRowRange object, or null if the cell is not merged.
     */
    private static CcDocumentRowRange findCellAt(ActiveSheet activeSheet, int iRow, int iCol) {
        // Converts the 1-based row and column to 0-based; findIndex returns a negative value when
        // no region contains the cell.
        int idx = activeSheet.getMergedCells().findIndex(iRow - 1, iCol - 1);
        if (idx > (-1)) {
            return activeSheet.getMergedCells().getRegion(idx);
        } else {
            return null;
        }        
    }

}
