package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlElementWriter;

/**
 * Writes ProtectObjects element to XML file.
 */
public class ProtectObjectsWriter implements XmlElementWriter {
    
    /** 
     * Writes a ProtectObjects element to xml file.
     * 
     * @param xmlWriter Reference to XmlWriter object to which element will 
     *         be written.
     * @param indent Indentation level.
     * @param bSheetProtected if sheet is protected or not
     */
    public static void writeProtectObjects(XmlWriter xmlWriter,
                String indent, boolean bSheetProtected) {
        // Always written; the text is True or False with a capital first letter, not 1 or 0.
        xmlWriter.writeTextElement(indent, "ProtectObjects", null, (bSheetProtected ? "True" : "False"));
    }

}
