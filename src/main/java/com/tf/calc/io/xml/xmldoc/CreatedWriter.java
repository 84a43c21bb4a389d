package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlElementWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes Created element to XML file.
 */
public class CreatedWriter implements XmlElementWriter {
    
    /** 
     * Writes the Created element when writing Excel doc files.
     * 
     * @param xmlWriter Reference to XmlWriter object to which element will 
     *         be written.
     * @param indent Indentation level.
     */
    public static void writeCreated(XmlWriter xmlWriter, String indent) {
        // The timestamp is the moment of writing, formatted in the JVM default time zone with no
        // zone offset in the text.
        Date date = new Date();
        SimpleDateFormat sdf = 
            new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        
        xmlWriter.writeTextElement(indent, "Created", null, sdf.format(date));
    }

}
