package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlElementWriter;

/**
 * Writes Selected element to XML file.
 */
public class SelectedWriter implements XmlElementWriter {
    
    /** 
     * Writes a Selected element to xml file.
     * 
     * @param xmlWriter Reference to XmlWriter object to which element will 
     *         be written.
     * @param indent Indentation level.
     */
    public static void writeSelected(XmlWriter xmlWriter, String indent) {
        // An empty element with no attributes; its presence alone marks the state.
        xmlWriter.startElement(indent, "Selected", null, false, true);    
    }

}
