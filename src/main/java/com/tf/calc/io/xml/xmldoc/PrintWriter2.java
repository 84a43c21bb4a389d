package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlElementWriter;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.PrintSettings;

/**
 * Writes Print element to XML file.
 */
public class PrintWriter2 implements XmlElementWriter {
    
    /** 
     * Writes a Print element to xml file.
     * 
     * @param xmlWriter Reference to XmlWriter object to which element will 
     *         be written.
     * @param indent Indentation level.
     * @param activeSheet Reference to {@link ActiveSheet} containing data.
     */
    public static void writePrint(XmlWriter xmlWriter, String indent, ActiveSheet activeSheet) {
        PrintSettings printSettings = activeSheet.getPrintSettings();
        
        // Children go in a fixed order: fit sizes, ValidPrinterInfo, paper size, scale,
        // LeftToRight, Gridlines.
        xmlWriter.startElement(indent, "Print", null, true, true);
        writeFitSize(xmlWriter, indent + " ", printSettings);
        writeValidPrinterInfo(xmlWriter, indent + " ");
        writePaperSize(xmlWriter, indent + " ", printSettings);
        writeScale(xmlWriter, indent + " ", printSettings);
        writeLeftToRight(xmlWriter, indent + " ", printSettings);
        writeGridlines(xmlWriter, indent + " ", printSettings);
        xmlWriter.endElement(indent, "Print", true);
    }
    
    /** 
     * Writes fit size elements (FitWidth and FitHeight) to xml file when 
     * printing.
     * 
     * @param xmlWriter Reference to XmlWriter object to which element will 
     *         be written.
     * @param indent Indentation level.
     * @param printSettings Reference to {@link PrintSettings} containing data.
     */
    private static void writeFitSize(XmlWriter xmlWriter, String indent, PrintSettings printSettings) {
        // A fit value of 1 is not written; each dimension is checked on its own, so one can appear
        // without the other.
        if (printSettings.getFitWidth() != 1) {
            xmlWriter.writeTextElement(indent, "FitWidth", null, String.valueOf(printSettings.getFitWidth()));
        }
        if (printSettings.getFitHeight() != 1) {
            xmlWriter.writeTextElement(indent, "FitHeight", null, String.valueOf(printSettings.getFitHeight()));
        }
    }
    
    /** 
     * Writes ValidPrinterInfo element to xml file when printing.
     * 
     * @param xmlWriter Reference to XmlWriter object to which element will 
     *         be written.
     * @param indent Indentation level.
     */
    private static void writeValidPrinterInfo(XmlWriter xmlWriter, String indent) {
        // Always written as an empty element, whatever the print settings hold.
        xmlWriter.startElement(indent, "ValidPrinterInfo", null, false, true);
        // NOTE Ignore ValidPrinterInfo just set empty value.
    }
    
    /** 
     * Writes paper size to xml file when printing.
     * 
     * @param xmlWriter Reference to XmlWriter object to which element will 
     *         be written.
     * @param indent Indentation level.
     * @param printSettings Reference to {@link PrintSettings} containing data.
     */
    private static void writePaperSize(XmlWriter xmlWriter, String indent, PrintSettings printSettings) {
        int rptPaperSize = 0;
        
        // Paper size codes 0 to 5 map to fixed index values; any other code falls through and
        // writes 0, the same result as code 4.
        switch (printSettings.getPaperSize()) {
        case 0:
            rptPaperSize = 13;
            break;
        case 1:
            rptPaperSize = 9;
            break;
        case 2:
            rptPaperSize = 2;
            break;
        case 3:
            rptPaperSize = 3;
            break;
        case 4:
            rptPaperSize = 0;
            break;
        case 5:
            rptPaperSize = 11;
            break;
        }
        
        xmlWriter.writeTextElement(indent, "PaperSizeIndex", null, String.valueOf(rptPaperSize));
    }
    
    /** 
     * Writes sheet scale element to xml file when printing.
     * 
     * @param xmlWriter Reference to XmlWriter object to which element will 
     *         be written.
     * @param indent Indentation level.
     * @param printSettings Reference to {@link PrintSettings} containing data.
     */
    private static void writeScale(XmlWriter xmlWriter, String indent, PrintSettings printSettings) {
        // Scale is always written, even when it holds its default.
        xmlWriter.writeTextElement(indent, "Scale", null, String.valueOf(printSettings.getScale()));
    }
    
    /** 
     * Writes LeftToRight element to xml file when printing.
     * 
     * @param xmlWriter Reference to XmlWriter object to which element will 
     *         be written.
     * @param indent Indentation level.
     * @param printSettings Reference to {@link PrintSettings} containing data.
     */
    private static void writeLeftToRight(XmlWriter xmlWriter, String indent, PrintSettings printSettings) {
        // LeftToRight and Gridlines are flags: present as empty elements when true, absent when
        // false.
        if (printSettings.isLeftToRight()) {
            xmlWriter.startElement(indent, "LeftToRight", null, false, true);
        }
    }
    
    /** 
     * Writes Gridlines element to xml file when printing.
     * 
     * @param xmlWriter Reference to XmlWriter object to which element will 
     *         be written.
     * @param indent Indentation level.
     * @param printSettings Reference to {@link PrintSettings} containing data.
     */
    private static void writeGridlines(XmlWriter xmlWriter, String indent, PrintSettings printSettings) {
        if (printSettings.isPrintGridlines()) {
            xmlWriter.startElement(indent, "Gridlines", null, false, true);
        }
    }

}
