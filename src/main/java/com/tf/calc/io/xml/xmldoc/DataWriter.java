package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlAttributeProvider;
import com.tf.calcview.io.xml.XmlElementWriter;

/**
 * Writes Data elements to XML file.
 */
public class DataWriter implements XmlElementWriter, XmlAttributeProvider {
    
    /** 
     * Writes a Data element to xml file.
     * 
     * @param xmlWriter Reference to XmlWriter object to which element will 
     *         be written.
     * @param indent Indentation level.
     * @param typeName Name of Data element type.
     * @param value Text of the Data element.
     */
    public final static void writeData(
            XmlWriter xmlWriter, String indent, String typeName, String value) {
        
        // attrs[0] is null for Comment, so no ss:Type; attrs[1] is set only for String data
        // starting with an apostrophe.
        XmlAttribute[] attrs = buildDataAttributes(typeName, value);
        
        // the leading apostrophe is written as the x:Ticked attribute
        if (attrs[1] != null) {
            // Example: the String value 'abc is written as abc with x:Ticked="1".
            value = value.substring(1);
        }
        
        xmlWriter.writeTextElementWithNewline(indent, "Data", attrs, value, false);
    }
    
    /** 
     * Builds Data element attributes for writing to xml file.
     * 
     * @param typeName Name of Data element type.
     * @param value Text of the Data element.
     */
    private final static XmlAttribute[] buildDataAttributes(String typeName, String value) {
        XmlAttribute[] attrs = new XmlAttribute[2];
        
        //Common Attributes
        if (!typeName.equalsIgnoreCase("Comment")) {
            attrs[0] = new XmlAttribute("ss:Type", typeName);
        }
        
        //Optional Attributes
        if (!typeName.equalsIgnoreCase("Comment")) {
            if (typeName.equalsIgnoreCase("String")) {
                // Only a leading apostrophe counts; the type name match ignores case.
                if (value.indexOf("'") == 0) {
                    attrs[1] = new XmlAttribute("x:Ticked", "1");
                }
            }
        }
        
        return attrs;
    }

}
