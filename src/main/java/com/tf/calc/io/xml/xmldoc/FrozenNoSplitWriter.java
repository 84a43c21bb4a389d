package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlElementWriter;

/**
 * Writes FrozenNoSplit element to XML file.
 */
public class FrozenNoSplitWriter implements XmlElementWriter {
    
    /** 
     * Writes a FrozenNoSplit element to xml file.
     * 
     * @param xmlWriter Reference to XmlWriter object to which element will
     *         be written.
     * @param indent Indentation level.
     */
    public static void writeFrozenNoSplit(XmlWriter xmlWriter, String indent) {
        // The element is opened and closed at once, leaving it empty; its presence alone turns the
        // setting on.
        xmlWriter.startElement(indent, "FrozenNoSplit", null, false, true);
        xmlWriter.endElement(indent, "FrozenNoSplit", false);
    }

}
