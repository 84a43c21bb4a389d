package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlAttributeProvider;
import com.tf.calcview.io.xml.XmlElementWriter;
import com.tf.ccdoc.BookProperties;

/**
 * Writes DocumentProperties element to XML file.
 */
public class DocumentPropertiesWriter implements XmlElementWriter, XmlAttributeProvider {
    
    /** 
     * Writes a DocumentProperties element to xml file.
     * 
     * @param xmlWriter Reference to XmlWriter object to which element will 
     *         be written.
     * @param indent Indentation level.
     * @param docProperties Reference to {@link BookProperties} containing
     *         document properties.
     */
    public static void writeDocumentProperties(XmlWriter xmlWriter, 
            String indent, BookProperties docProperties) {
        // The xmlns attribute sets the default namespace, so the unprefixed child elements written
        // below fall in that namespace.
        xmlWriter.startElement(indent, "DocumentProperties", buildDocumentPropertiesAttributes(), true, true);
        // Children go in a fixed order: Title, Author, Category, Keywords, Description. Each one
        // is skipped when its value is null or empty.
        writeTitleProperty(xmlWriter, indent + " ", docProperties);
        writeAuthorProperty(xmlWriter, indent + " ", docProperties);
        writeCategoryProperty(xmlWriter, indent + " ", docProperties);
        writeKeywordsProperty(xmlWriter, indent + " ", docProperties);
        writeDescriptionProperty(xmlWriter, indent + " ", docProperties);
        
        xmlWriter.endElement(indent, "DocumentProperties", true);
    }
    
    /** 
     * Builds DocumentProperties element attributes for writing to xml file.
     */
    private static XmlAttribute[] buildDocumentPropertiesAttributes() {
        // A single slot: the namespace declaration, which is always present.
        XmlAttribute[] attrs = new XmlAttribute[1];
        
        //Common Attributes
        attrs[0] = new XmlAttribute("xmlns", "urn:schemas-microsoft-com:office:office");
        
        return attrs;
    }
    
    /** 
     * Writes Title element to xml file.
     * 
     * @param xmlWriter Reference to XmlWriter object to which element will 
     *         be written.
     * @param indent Indentation level.
     * @param docProperties Reference to {@link BookProperties} containing
     *         document properties.
     */
    private static void writeTitleProperty(XmlWriter xmlWriter, String indent, BookProperties docProperties) {
        String title = docProperties.getTitle();
        // A null or empty title writes no Title element at all rather than an empty one.
        if (title != null && !title.equals("")) {
            TitleWriter.writeTitle(xmlWriter, indent, title);
        }
    }
    
    /** 
     * Writes Author element to xml file.
     * 
     * @param xmlWriter Reference to XmlWriter object to which element will 
     *         be written.
     * @param indent Indentation level.
     * @param docProperties Reference to {@link BookProperties} containing
     *         document properties.
     */
    private static void writeAuthorProperty(XmlWriter xmlWriter, String indent, BookProperties docProperties) {
        String author = docProperties.getAuthor();
        if (author != null && !author.equals("")) {
            AuthorWriter.write(xmlWriter, indent, author);
        }
    }
    
    /** 
     * Writes Category element to xml file.
     * 
     * @param xmlWriter Reference to XmlWriter object to which element will 
     *         be written.
     * @param indent Indentation level.
     * @param docProperties Reference to {@link BookProperties} containing
     *         document properties.
     */
    private static void writeCategoryProperty(XmlWriter xmlWriter, String indent, BookProperties docProperties) {
        String category = docProperties.getCategory();
        if (category != null && !category.equals("")) {
            CategoryWriter.writeCategory(xmlWriter, indent, category);
        }
    }
    
    /** 
     * Writes Keywords element to xml file.
     * 
     * @param xmlWriter Reference to XmlWriter object to which element will 
     *         be written.
     * @param indent Indentation level.
     * @param docProperties Reference to {@link BookProperties} containing
     *         document properties.
     */
    private static void writeKeywordsProperty(XmlWriter xmlWriter, String indent, BookProperties docProperties) {
        String keywords = docProperties.getKeywords();
        if (keywords != null && !keywords.equals("")) {
            KeywordsWriter.write(xmlWriter, indent, keywords);
        }
    }
    
    /** 
     * Writes Description element to xml file.
     * 
     * @param xmlWriter Reference to XmlWriter object to which element will 
     *         be written.
     * @param indent Indentation level.
     * @param docProperties Reference to {@link BookProperties} containing
     *         document properties.
     */
    private static void writeDescriptionProperty(XmlWriter xmlWriter, String indent, BookProperties docProperties) {
        String description = docProperties.getDescription();
        // The filter is needed here because DescriptionWriter itself does no null or empty check.
        if (description != null && !description.equals("")) {
            DescriptionWriter.writeDescription(xmlWriter, indent, description);
        }
    }

}
