package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlElementWriter;

/**
 * Writes SplitHorizontal element to XML file.
 */
public class SplitHorizontalWriter implements XmlElementWriter {
    
    /** 
     * Writes a SplitHorizontal element to xml file.
     * 
     * @param xmlWriter Reference to XmlWriter object to which element will 
     *         be written.
     * @param indent Indentation level.
     * @param position Position of the split row.
     */
    public static void writeSplitHorizontal(XmlWriter xmlWriter, String indent, int position) {
        // The position is written as plain decimal text; a zero or negative value is not checked
        // here.
        xmlWriter.writeTextElement(indent, "SplitHorizontal", null, String.valueOf(position));
    }

}
