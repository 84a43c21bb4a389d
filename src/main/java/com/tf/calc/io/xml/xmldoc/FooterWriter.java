package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlAttributeProvider;
import com.tf.calcview.io.xml.XmlElementWriter;
import com.tf.calcview.io.xml.XmlFormatUtil;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.PrintSettings;
import com.tf.ccdoc.SectionContent;
import com.tf.ccdoc.SectionTarget;

/**
 * Writes Footer element to XML file.
 */
public class FooterWriter implements XmlElementWriter, XmlAttributeProvider {
    
    /** 
     * Writes Footer element to xml file.
     * 
     * @param xmlWriter Reference to XmlWriter object to which element will 
     *         be written.
     * @param indent Indentation level.
     * @param activeSheet Reference to {@link ActiveSheet} object containing data.
     * @param printSettings Reference to {@link PrintSettings} object containing 
     *         print settings.
     */
    public static void writeFooter(XmlWriter xmlWriter, String indent,
            ActiveSheet activeSheet, PrintSettings printSettings) {
        xmlWriter.startElement(indent, "Footer", 
                buildFooterAttributes(activeSheet, printSettings), false, true);
        // Element does not contain any text so close is unnecessary
    }
    
    /** 
     * Builds Footer element attributes for writing to xml file.
     * 
     * @param activeSheet Reference to {@link ActiveSheet} object containing data.
     * @param printSettings Reference to {@link PrintSettings} object containing 
     *         print settings.
     */
    private static XmlAttribute[] buildFooterAttributes(
            ActiveSheet activeSheet, PrintSettings printSettings) {
        // x:Margin is always written. The margin is cast to int, dropping any fraction, and
        // converted with the negation of the metric flag.
        XmlAttribute[] attrs = new XmlAttribute[2];
        
        // Common Attributes
        attrs[0] = new XmlAttribute("x:Margin", String.valueOf(
                XmlFormatUtil.convertMargin((int) printSettings.getFooterMargin(), !printSettings.isMetric())));
        
        // Optional Attributes
        SectionTarget footer = printSettings.getFooter();
        // No footer means no x:Data attribute, only the margin.
        if (footer != null) {
            StringBuffer buffer = new StringBuffer();
            boolean canWrite = false; 
            
            SectionContent[] elements = footer.getLeftSection();
            // A null or empty section adds nothing, not even its marker.
            if (elements != null && elements.length > 0) {
                // Sections are appended in left, center, right order, each after its marker
                // written as literal text. For example, a right section alone gives "&amp;R"
                // followed by its text.
                buffer.append("&amp;L");
                for (int i = 0; i < elements.length; i++) {
                    buffer.append(XmlFormatUtil.formatSectionContent(activeSheet, elements[i]));
                }
                canWrite = true;
            }
            elements = footer.getCenterSection();
            if (elements != null && elements.length > 0) {
                buffer.append("&amp;C");
                for (int i = 0; i < elements.length; i++) {
                    buffer.append(XmlFormatUtil.formatSectionContent(activeSheet, elements[i]));
                }
                canWrite = true;
            }
            elements = footer.getRightSection();
            if (elements != null && elements.length > 0) {
                buffer.append("&amp;R");
                for (int i = 0; i < elements.length; i++) {
                    buffer.append(XmlFormatUtil.formatSectionContent(activeSheet, elements[i]));
                }
                canWrite = true;
            }
            
            // A footer whose sections are all empty still produces no x:Data.
            if (canWrite) {
                attrs[1] = new XmlAttribute("x:Data", buffer.toString());
            }
        }
        
        return attrs;
    }

}
