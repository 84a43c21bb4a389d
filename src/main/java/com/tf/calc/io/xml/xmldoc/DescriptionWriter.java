package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlElementWriter;

/**
 * Writes Description element to XML file.
 */
public class DescriptionWriter implements XmlElementWriter {
    
    /** 
     * Writes a Description element to xml file.
     * 
     * @param xmlWriter Reference to XmlWriter object to which element will 
     *         be written.
     * @param indent Indentation level.
     * @param description Reference to String object containing 
     *         description, or null.
     */
    public static void writeDescription(XmlWriter xmlWriter, String indent, String description) {
        // No null or empty check here; DocumentPropertiesWriter calls this only with non-empty
        // text.
        xmlWriter.writeTextElement(indent, "Description", null, description);
        
    }

}
