package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlElementWriter;

/**
 * Writes Protection element to XML file.
 */
public class ProtectionWriter implements XmlElementWriter {
    
    /** 
     * Writes the Protection element when writing Excel doc files.
     * 
     * @param xmlWriter Reference to XmlWriter object to which element will 
     *         be written.
     * @param indent Indentation level.
     */
    public static void writeProtection(XmlWriter xmlWriter, String indent) {
        // An empty Protection element with no attributes or children; StyleWriter writes it only
        // for the default Style.
        xmlWriter.startElement(indent, "Protection", null, false, true);
    }

}
