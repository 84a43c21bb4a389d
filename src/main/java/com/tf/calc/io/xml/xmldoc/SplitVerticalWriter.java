package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlElementWriter;

/**
 * Writes SplitVertical element to XML file.
 */
public class SplitVerticalWriter implements XmlElementWriter {
    
    /** 
     * Writes a SplitVertical element to xml file.
     * 
     * @param xmlWriter Reference to XmlWriter object to which element will 
     *         be written.
     * @param indent Indentation level.
     * @param position Position of the split column.
     */
    public static void writeSplitVertical(XmlWriter xmlWriter, String indent, int position) {
        // The position is written as plain decimal text; a zero or negative value is not checked
        // here.
        xmlWriter.writeTextElement(indent, "SplitVertical", null, String.valueOf(position));
    }

}
