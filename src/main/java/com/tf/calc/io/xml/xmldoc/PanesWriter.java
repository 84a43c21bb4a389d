package com.tf.calc.io.xml.xmldoc;

import com.tf.calc.doc.CalcDocument;
import com.tf.calcview.io.xml.XmlElementWriter;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.RangeList;

/**
 * Writes Panes element to XML file.
 */
public class PanesWriter implements XmlElementWriter {
    
    /** 
     * Writes a Panes element to xml file.
     * 
     * @param xmlWriter Reference to XmlWriter object to which element will 
     *         be written.
     * @param indent Indentation level.
     * @param activeSheet Reference to {@link ActiveSheet} containing data.
     */
    public static void writePanes(XmlWriter xmlWriter, String indent, 
            ActiveSheet activeSheet) {
        // Panes is only a container; each Pane child is written one indent level deeper.
        xmlWriter.startElement(indent, "Panes", null, true, true);
        writePaneRanges(xmlWriter, indent + " ", activeSheet);
        
        xmlWriter.endElement(indent, "Panes", true);
    }
    
    /** 
     * Writes the Pane elements of the sheet to xml file.
     * 
     * @param xmlWriter Reference to XmlWriter object to which element will 
     *         be written.
     * @param indent Indentation level.
     * @param activeSheet Reference to {@link ActiveSheet} containing data.
     */
    private static void writePaneRanges(XmlWriter xmlWriter, String indent, ActiveSheet activeSheet) {
        short activePane = (short) activeSheet.getActivePane();
        int activeRow = activeSheet.getSelection().getActiveRow();
        int activeColumn = activeSheet.getSelection().getActiveColumn();
        String activeCell = null;
        // setAbsolute below acts on this clone, not on the object getSelection returns to the
        // sheet.
        RangeList selectedRanges = (RangeList)activeSheet.getSelection().clone();
        // With no selection, activeCell stays null and every Pane receives null for it.
        if (!selectedRanges.isEmpty()) {
            selectedRanges.setAbsolute(true);
            byte[] selectedRangeList = selectedRanges.toFormula(activeSheet.getDocument());
            activeCell = ((CalcDocument)activeSheet.getDocument()).getFormulaHandler().getFormulaWriter().toFormulaString(selectedRangeList, true, -1, 0, 0);
            // keep only the text after the '='
            int equalsIdx = activeCell.indexOf('=');
            if (equalsIdx != -1) {
                // Only the text after the first '=' is kept; without an '=' the whole string is
                // used.
                activeCell = activeCell.substring(equalsIdx + 1);
            }
        }
        
        // No split: a single Pane carrying the sheet's own active pane number.
        if (activeSheet.getVerticalSplit() == 0 && activeSheet.getHorizontalSplit() == 0) {
            PaneWriter.writePane(xmlWriter, indent, activePane, activeRow, activeColumn, activeCell);
        } else {
            // Each split adds a pair of Panes, so both splits write four, in the order 3, 1, 2, 0.
            // Only the pane equal to activePane gets the active row and column; the others get -1.
            if (activeSheet.getVerticalSplit() != 0) {
                PaneWriter.writePane(xmlWriter, indent, 3,
                        activePane == 3 ? activeRow : -1,
                        activePane == 3 ? activeColumn : -1,
                        activeCell);
                PaneWriter.writePane(xmlWriter, indent, 1,
                        activePane == 1 ? activeRow : -1,
                        activePane == 1 ? activeColumn : -1,
                        activeCell);
            }
            if (activeSheet.getHorizontalSplit() != 0) {
                PaneWriter.writePane(xmlWriter, indent, 2,
                        activePane == 2 ? activeRow : -1,
                        activePane == 2 ? activeColumn : -1,
                        activeCell);
                PaneWriter.writePane(xmlWriter, indent, 0,
                        activePane == 0 ? activeRow : -1,
                        activePane == 0 ? activeColumn : -1,
                        activeCell);
            }
        }
    }
}
