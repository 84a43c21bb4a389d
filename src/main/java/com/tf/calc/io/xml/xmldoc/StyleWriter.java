package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlAttributeProvider;
import com.tf.calcview.io.xml.XmlElementWriter;
import com.tf.ccdoc.CalcBook;
import com.tf.xcom.ccformat.format.CcFormatCellFormat;
import com.tf.xcom.format.FormatType;

/**
 * Writes Style element to XML file.
 */
public class StyleWriter implements XmlElementWriter, XmlAttributeProvider {
    
    /** 
     * Writes Style element to xml file.
     * 
     * @param xmlWriter Reference to XmlWriter object to which element will 
     *         be written.
     * @param indent Indentation level.
     * @param calcBook Reference to {@link CalcBook} 
     *             containing cell formats.
     * @param style Reference to {@link CcFormatCellFormat} object containing 
     *         cell format.
     * @param formatIndex Numeric representation of format. Index of Style
     *          element.
     */
    public static void writeStyle(XmlWriter xmlWriter, String indent, 
                CalcBook calcBook, CcFormatCellFormat style, int formatIndex) {
        // Format index 0 is the default Style and writes every child element; other styles write
        // only the children that differ from the defaults.
        boolean isDefault = formatIndex == 0;

        // Children go in a fixed order: Alignment, Borders, Font, Interior, NumberFormat, then
        // Protection for the default Style only.
        xmlWriter.startElement(indent, "Style", buildStyleAttributes(formatIndex,
                isDefault), true, true);
        writeAlignment(xmlWriter, indent + " ", style, isDefault);
        writeBorders(xmlWriter, indent + " ", calcBook, style, isDefault);
        writeFontStyle(xmlWriter, indent + " ", calcBook, style, isDefault);
        writeInteriorStyle(xmlWriter, indent + " ", calcBook, style, isDefault);
        writeNumberFormat(xmlWriter, indent + " ", calcBook, style, isDefault);
        writeProtectionStyle(xmlWriter, indent + " ", calcBook, style, isDefault);
        
        xmlWriter.endElement(indent, "Style", true);
    }
    
    /** 
     * Builds Style element attributes for writing to xml file.
     * 
     * @param formatIndex Numeric representation of format. Index of Style
     *          element.
     * @param isDefault Boolean indicating whether this element is the default Style.
     */
    private static XmlAttribute[] buildStyleAttributes(int formatIndex, boolean isDefault) {
        XmlAttribute[] attrs = new XmlAttribute[2];
        
        // Common Attributes
        XmlAttribute attr = new XmlAttribute("ss:ID", "");
        // Index 0 gives the ID "Default" plus ss:Name "Normal"; index 5 gives "s5", the form
        // RowWriter uses for ss:StyleID.
        if (isDefault) {
            attr.setValue("Default");
        } else {
            attr.setValue("s" + formatIndex);
        }
        attrs[0] = attr;
        
        if (isDefault) {
            attrs[1] = new XmlAttribute("ss:Name", "Normal");
        }
        
        return attrs;
    }
    
    /** 
     * Writes Alignment element to xml file.
     * 
     * @param xmlWriter Reference to XmlWriter object to which element will 
     *         be written.
     * @param indent Indentation level.
     * @param style Reference to {@link CcFormatCellFormat} object containing 
     *         cell format.
     * @param isDefault Boolean indicating whether this element is the default Style.
     */
    private static void writeAlignment(XmlWriter xmlWriter, String indent, 
            CcFormatCellFormat style, boolean isDefault) {
        if (isDefault) {
            AlignmentWriter.write(xmlWriter, indent, style);
        } else {
            // Any one non-default value writes the whole Alignment element: a horizontal value
            // other than 524288, a vertical value, indent or rotation other than 0, or wrap or
            // shrink turned on.
            if (style.getHorizontalAlign() != 524288 ||
                    style.getVerticalAlign() != 0 || style.getIndent() != 0 ||
                    style.getRotation() != 0 || style.isWrapText() ||
                    style.isShrinkToFit()) {
                AlignmentWriter.write(xmlWriter, indent, style);
            }
        }
    }
    
    /** 
     * Writes Borders element to xml file.
     * 
     * @param xmlWriter Reference to XmlWriter object to which element will 
     *         be written.
     * @param indent Indentation level.
     * @param calcBook Reference to {@link CalcBook} containing font and 
     *          color information.
     * @param style Reference to {@link CcFormatCellFormat} object containing 
     *         cell format.
     * @param isDefault Boolean indicating whether this element is the default Style.
     */
    private static void writeBorders(XmlWriter xmlWriter, String indent, 
            CalcBook calcBook, CcFormatCellFormat style, boolean isDefault) {
        if (isDefault) {
            BordersWriter.writeBorders(xmlWriter, indent, calcBook, style);
        } else {
            // Written when any of the five borders is non-zero; all zero writes no Borders.
            if (style.getLeftBorder() != 0 || style.getRightBorder() != 0 ||
                    style.getTopBorder() != 0 || style.getBottomBorder() != 0 ||
                    style.getDiagonalBorder() != 0) {
                BordersWriter.writeBorders(xmlWriter, indent, calcBook, style);
            }
        }
    }
    
    /** 
     * Writes Font element to xml file.
     * 
     * @param xmlWriter Reference to XmlWriter object to which element will 
     *         be written.
     * @param indent Indentation level.
     * @param calcBook Reference to {@link CalcBook} containing font and 
     *          color information.
     * @param style Reference to {@link CcFormatCellFormat} object containing 
     *         cell format.
     * @param isDefault Boolean indicating whether this element is the default Style.
     */
    private static void writeFontStyle(XmlWriter xmlWriter, String indent, 
            CalcBook calcBook, CcFormatCellFormat style, boolean isDefault) {
        if (isDefault) {
            FontWriter.writeFont(xmlWriter, indent, calcBook, style);
        } else {
            // Only the font index is compared, not the font's properties, so a different index
            // with equal properties is still written.
            if (style.getFontIndex() != CcFormatCellFormat.getDefault().getFontIndex())  {
                // current one doesn't match default one
                FontWriter.writeFont(xmlWriter, indent, calcBook, style);
            }
        }
    }
    
    /** 
     * Writes Interior element to xml file.
     * 
     * @param xmlWriter Reference to XmlWriter object to which element will 
     *         be written.
     * @param indent Indentation level.
     * @param calcBook Reference to {@link CalcBook} containing color information.
     * @param style Reference to {@link CcFormatCellFormat} object containing 
     *         cell format.
     * @param isDefault Boolean indicating whether this element is the default Style.
     */
    private static void writeInteriorStyle(XmlWriter xmlWriter, String indent, 
            CalcBook calcBook, CcFormatCellFormat style, boolean isDefault) {
        if (isDefault) {
            InteriorWriter.writeInterior(xmlWriter, indent, calcBook, style);
        } else {
            // A differing fill pattern or a differing fill color alone is enough to write the
            // Interior.
            if (style.getFillPattern() != CcFormatCellFormat.getDefault().getFillPattern() ||
                style.getFillColor() != CcFormatCellFormat.getDefault().getFillColor()) {
                // current one doesn't match default one
                InteriorWriter.writeInterior(xmlWriter, indent, calcBook, style);
            }
        }
    }
    
    /** 
     * Writes NumberFormat element to xml file.
     * 
     * @param xmlWriter Reference to XmlWriter object to which element will 
     *         be written.
     * @param indent Indentation level.
     * @param calcBook Reference to {@link CalcBook} containing number formats.
     * @param style Reference to {@link CcFormatCellFormat} object containing 
     *         cell format.
     * @param isDefault Boolean indicating whether this element is the default Style.
     */
    private static void writeNumberFormat(XmlWriter xmlWriter, String indent, 
            CalcBook calcBook, CcFormatCellFormat style, boolean isDefault) {
        if (isDefault) {
            NumberFormatWriter.writeNumberFormat(xmlWriter, indent, calcBook, style);
        } else {
            // The format is looked up before the check but used only when the index equals the
            // default's, because || stops at the first true operand.
            FormatType formatType = (FormatType)calcBook.getNumberFormats().getFormat(style.getFormatIndex());
            // Written when the index differs from the default, or when it matches but the format
            // at that index is not General.
            if (style.getFormatIndex() != CcFormatCellFormat.getDefault().getFormatIndex() || 
                    !formatType.isGeneral()) {
                // current one doesn't match default one
                NumberFormatWriter.writeNumberFormat(xmlWriter, indent, calcBook, style);
            }
        }
    }
    
    /** 
     * Writes Protection element to xml file for the default Style.
     * 
     * @param xmlWriter Reference to XmlWriter object to which element will 
     *         be written.
     * @param indent Indentation level.
     * @param calcBook Reference to {@link CalcBook} containing cell formats.
     * @param style Reference to {@link CcFormatCellFormat} object containing 
     *         cell format.
     * @param isDefault Boolean indicating whether this element is the default Style.
     */
    private static void writeProtectionStyle(XmlWriter xmlWriter, String indent, 
            CalcBook calcBook, CcFormatCellFormat style, boolean isDefault) {
        // Protection is written only for the default Style; other styles never write one.
        if (isDefault) {
            ProtectionWriter.writeProtection(xmlWriter, indent);
        }
    }

}
