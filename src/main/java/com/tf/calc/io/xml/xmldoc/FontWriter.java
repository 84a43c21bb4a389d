package com.tf.calc.io.xml.xmldoc;

import com.tf.calcview.io.xml.XmlAttributeProvider;
import com.tf.calcview.io.xml.XmlElementWriter;
import com.tf.calcview.io.xml.XmlFormatUtil;
import com.tf.ccdoc.CalcBook;
import com.tf.common.font.FontCharsetInfo;
import com.tf.xcom.ccformat.format.CcFormatCellFormat;
import com.tf.xcom.ccformat.format.CellFormat;

/**
 * Writes Font element to XML file.
 */
public class FontWriter implements XmlElementWriter, XmlAttributeProvider {

    /** 
     * Writes Font element to xml file.
     * 
     * @param xmlWriter Reference to XmlWriter object to which element will 
     *         be written.
     * @param indent Indentation level.
     * @param calcBook Reference to {@link CalcBook} 
     *             containing cell formats.
     * @param format Reference to {@link CcFormatCellFormat} containing font
     *          information.
     */
    public static void writeFont(XmlWriter xmlWriter, String indent, 
            CalcBook calcBook, CcFormatCellFormat format) {
        xmlWriter.startElement(indent, "Font", buildFontAttributes(calcBook, format), false, true);
        
        xmlWriter.endElement(indent, "Font", false);
    }
    
    /** 
     * Builds Font element attributes for writing to xml file.
     * 
     * @param calcBook Reference to {@link CalcBook} 
     *             containing cell formats and document properties.
     * @param format Reference to {@link CcFormatCellFormat} containing font
     *          information.
     */
    private static XmlAttribute[] buildFontAttributes(CalcBook calcBook, CcFormatCellFormat format) {
        // Each slot holds one attribute; a slot left null means that attribute is omitted.
        XmlAttribute[] attrs = new XmlAttribute[12];
        // The font is looked up by the format's font index and cast to CellFormat.
        CellFormat cellFormat = 
            (CellFormat)calcBook.getFonts().getFont(format.getFontIndex());
        
        //Optional Attributes
        if (!cellFormat.getName().equals("Arial")) {
            // Arial is treated as the default name and is not written.
            attrs[0] = new XmlAttribute("ss:FontName", cellFormat.getName());
        }
        
        // Korean, Japanese and Chinese fonts get an x:CharSet value, checked in that order; other
        // fonts write none.
        if (FontCharsetInfo.get(cellFormat.getName()).isKorean()) {
            attrs[1] = new XmlAttribute("x:CharSet", "129");
        } else if (FontCharsetInfo.get(cellFormat.getName()).isJapanese()) {
            attrs[1] = new XmlAttribute("x:CharSet", "128");
        } else if (FontCharsetInfo.get(cellFormat.getName()).isSimplifiedChinese()) {
            attrs[1] = new XmlAttribute("x:CharSet", "134");
        } else if (FontCharsetInfo.get(cellFormat.getName()).isTraditionalChinese()) {
            attrs[1] = new XmlAttribute("x:CharSet", "136");
        }
        
        // Color 0 writes no ss:Color; other values are resolved through the book before being
        // turned into a color string.
        if (cellFormat.getColor() != 0) {
            attrs[3] = new XmlAttribute("ss:Color", 
                    XmlFormatUtil.toColorString(XmlFormatUtil.getColor(calcBook, cellFormat.getColor())));
        }
        
        // A 10 point size is omitted. Any other size goes through String.valueOf, so 11.0F is
        // written as "11.0".
        if (cellFormat.getSize() != 10.0F) {
            attrs[4] = new XmlAttribute("ss:Size", String.valueOf(cellFormat.getSize()));
        }
        
        if (cellFormat.isBold()) {
            attrs[5] = new XmlAttribute("ss:Bold", "1");
        }
        
        if (cellFormat.isItalic()) {
            attrs[6] = new XmlAttribute("ss:Italic", "1");
        }
        
        if (cellFormat.isOutline()) {
            attrs[7] = new XmlAttribute("ss:Outline", "1");
        }
        
        if (cellFormat.isShadow()) {
            attrs[8] = new XmlAttribute("ss:Shadow", "1");
        }
        
        if (cellFormat.isStrikeThrough()) {
            attrs[9] = new XmlAttribute("ss:StrikeThrough", "1");
        }
        
        // Subscript wins when both subscript and superscript are set.
        if (cellFormat.isSubscript()) {
            attrs[10] = new XmlAttribute("ss:VerticalAlign", "Subscript");
        } else if (cellFormat.isSuperscript()) {
            attrs[10] = new XmlAttribute("ss:VerticalAlign", "Superscript");
        }
        
        // Underline 0 is omitted here, so underlineName never returns "None" from this call.
        if (cellFormat.getUnderline() != 0) {
            attrs[11] = new XmlAttribute("ss:Underline", 
                    underlineName(cellFormat.getUnderline()));
        }
        
        return attrs;
    }
    
    /**
     * Returns name of underlining based on numeric representation.
     */
    private static String underlineName(byte b) {
        // Codes not listed return an empty string.
        switch (b) {
        case (byte)0x00:
            return "None";
        case (byte)0x01:
            return "Single";
        case (byte)0x02:
            return "Double";
        case (byte)0x21:
            return "SingleAccounting";
        case (byte)0x22:
            return "DoubleAccounting";
        }
        
        return "";
    }

}
