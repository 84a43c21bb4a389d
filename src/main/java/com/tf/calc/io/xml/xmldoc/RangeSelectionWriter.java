package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlElementWriter;

/**
 * Writes RangeSelection element to XML file.
 */
public class RangeSelectionWriter implements XmlElementWriter {
    
    /** 
     * Writes a RangeSelection element to xml file.
     * 
     * @param xmlWriter Reference to XmlWriter object to which element will 
     *         be written.
     * @param indent Indentation level.
     * @param selectedRangeList Reference to String object containing 
     *         selected ranges, or null.
     */
    public static void writeRangeSelection(XmlWriter xmlWriter, String indent, String selectedRangeList) {
        // The range text is written exactly as passed, with no check here for a null or empty
        // value.
        xmlWriter.writeTextElement(indent, "RangeSelection", null, selectedRangeList);
        
    }

}
