package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlElementWriter;

/**
 * Writes ProtectScenarios element to XML file.
 */
public class ProtectScenariosWriter implements XmlElementWriter {
    
    /** 
     * Writes a ProtectScenarios element to xml file.
     * 
     * @param xmlWriter Reference to XmlWriter object to which element will 
     *         be written.
     * @param indent Indentation level.
     * @param bSheetProtected if sheet is protected or not
     */
    public static void writeProtectScenarios(XmlWriter xmlWriter,
                String indent, boolean bSheetProtected) {
        // Always written: True when the sheet is protected and False otherwise, so both states
        // appear in the output.
        xmlWriter.writeTextElement(indent, "ProtectScenarios", null, (bSheetProtected ? "True" : "False"));
    }

}
