package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlAttributeProvider;
import com.tf.calcview.io.xml.XmlElementWriter;
import com.tf.ccdoc.BookProperties;
import com.tf.ccdoc.CalcBook;

/**
 * Writes ExcelWorkbook element to XML file.
 */
public class ExcelWorkbookWriter implements XmlElementWriter, XmlAttributeProvider {
    
    /** 
     * Writes ExcelWorkbook element to xml file.
     * 
     * @param xmlWriter Reference to XmlWriter object to which element will 
     *         be written.
     * @param indent Indentation level.
     * @param calcBook Reference to {@link CalcBook} 
     *             containing workbook settings.
     */
    public static void writeExcelWorkbook(XmlWriter xmlWriter, String indent, CalcBook calcBook) {
        // The xmlns attribute makes this namespace the default for the unprefixed settings
        // elements inside.
        xmlWriter.startElement(indent, "ExcelWorkbook", 
                buildExcelWorkbookAttributes(), true, true);
        
        // Flag settings are written before the active sheet index.
        writeWorkbookSettings(xmlWriter, indent + " ", calcBook);
        writeIntSetting(xmlWriter, indent + " ", calcBook.getActiveSheetIndex());
        
        xmlWriter.endElement(indent, "ExcelWorkbook", true);
    }
    
    /** 
     * Builds ExcelWorkbook element attributes for writing to xml file.
     */
    private static XmlAttribute[] buildExcelWorkbookAttributes() {
        XmlAttribute[] attrs = new XmlAttribute[1];
        attrs[0] = new XmlAttribute("xmlns", "urn:schemas-microsoft-com:office:excel");
        
        return attrs;
    }
    
    /** 
     * Writes ActiveSheet element that contains active sheet index to xml file.
     * 
     * @param xmlWriter Reference to XmlWriter object to which element will 
     *         be written.
     * @param indent Indentation level.
     * @param activeSheetIndex Index of active sheet.
     */
    private static void writeIntSetting(XmlWriter xmlWriter, String indent,
            int activeSheetIndex) {
        // Index 0 writes nothing, so an absent ActiveSheet element stands for index 0.
        if (activeSheetIndex == 0) {
            // default value, nothing to write
            return;
        }
        ActiveSheetWriter.write(xmlWriter, indent + " ", activeSheetIndex);
    }
    
    /** 
     * Writes workbook settings to xml file when saving. All are optional,
     *   so no need to write if set to default.
     * 
     * @param xmlWriter Reference to XmlWriter object to which element will 
     *         be written.
     * @param indent Indentation level.
     * @param calcBook Reference to {@link CalcBook} 
     *         containing workbook settings.
     */
    private static void writeWorkbookSettings(XmlWriter xmlWriter,
            String indent, CalcBook calcBook) {
        BookProperties book = calcBook.getBookProperties();
        
        // Only non-default states are written: the scroll bar and tab flags appear when hidden,
        // the others when turned on.
        if (!book.isHorizontalScrollBarVisible()) {
            writeFlagElement(xmlWriter, indent, "HideHorizontalScrollBar");
        }
        
        if (!book.isVerticalScrollBarVisible()) {
            writeFlagElement(xmlWriter, indent, "HideVerticalScrollBar");
        }
        
        if (!book.isWorkbookTabsVisible()) {
            writeFlagElement(xmlWriter, indent, "HideWorkbookTabs");
        }
        
        if (book.isPrecisionAsDisplayed()) {
            writeFlagElement(xmlWriter, indent, "PrecisionAsDisplayed");
        }
        
        if (book.isDate1904()) {
            writeFlagElement(xmlWriter, indent, "Date1904");
        }
        
        if (book.isR1C1RefMode()) {
            writeFlagElement(xmlWriter, indent, "RefModeR1C1");
        }
    }
    
    /** 
     * Writes element to indicate <code>true</code> state to xml file.
     * 
     * @param xmlWriter Reference to XmlWriter object to which element will 
     *         be written.
     * @param indent Indentation level.
     * @param elementName Name of a flag element.
     */
    private static void writeFlagElement(XmlWriter xmlWriter, String indent, 
            String elementName) {
        // A flag is an empty element; its presence alone means true, and there is no false form.
        xmlWriter.startElement(indent, elementName, null, false, true);
    }

}
