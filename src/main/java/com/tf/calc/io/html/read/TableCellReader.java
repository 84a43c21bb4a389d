/*
 * Reads one td element of an HTML table into what a sheet cell needs: row and column span,
 * alignment, a formula or array range, a cached value with its value type, and text. resolveStyle
 * runs the base style step, then the span, alignment and formula readers. Those readers take
 * attributes such as x:fmla, x:num, x:str, x:bool and x:err and adjust the cell's format. Nested
 * span and font tags become child handlers kept in children. appendText sends later text either to
 * new child handlers or into the cell's own text.
 */
package com.tf.calc.io.html.read;

import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.xcom.ccformat.format.CcFormatCellFormat;

import java.util.ArrayList;
import java.util.List;

public class TableCellReader extends BaseTagHandler {
    
    /**
     * rowspan and colspan start at 1 and stay at 1 when the attribute is not a number.
     */
    private int rowspan;

    private int colspan;

    private boolean ignoreSpan;

    /**
     * SpanHandler and FontHandler children in document order; the list is created by
     * handleOpenTag.
     */
    private List children;

    private String text;

    private String value;

    private String formula;

    // 1 number, 2 text, 3 boolean, 4 error, 8 formula
    private short valueType;

    /**
     * Set only when an x:arrayrange attribute parses; otherwise null.
     */
    private CcDocumentRowRange arrayFormula; 

    /**
     * spanCount and fontCount count the span and font handlers added, including those appendText
     * creates; appendText uses them to decide where text goes.
     */
    private int spanCount;

    private int fontCount;

    /**
     * The caller's style becomes this cell's style; TableRowReader passes a clone of the table's
     * style.
     */
    public TableCellReader(StyleContext context, CellStyle sourceStyle) {
        super(context);
        this.style = sourceStyle;
        this.rowspan = 1;
        this.colspan = 1;
        this.ignoreSpan = false;
    }

    public TableCellReader(StyleContext context) {
        super(context);
        this.rowspan = 1;
        this.colspan = 1;
        this.ignoreSpan = false;
    }
    
    /**
     * The span, alignment and formula readers run after the base step and all read or change
     * style.
     */
    protected void resolveStyle(List attributes) {
        super.resolveStyle(attributes);
        parseSpans(attributes);
        applyAlignment(attributes);
        parseFormula(attributes);
    }

    /**
     * While a child handler is active, no new one is started and false is returned. A span or font
     * tag starts a child handler, records it in children and returns false; other tags go to the
     * base class.
     */
    protected boolean handleOpenTag(String tag, List attributes) {
        if (child != null)
            return false;
        if (children == null)
            children = new ArrayList();
        if (tag.equalsIgnoreCase("span")) {
            child = new SpanHandler(context);
            spanCount++;
            children.add(child);
            return false;
        }
        if (tag.equalsIgnoreCase("font")) {
            child = new FontHandler(context);
            children.add(child);
            fontCount++;
            return false;
        }
        return super.handleOpenTag(tag, attributes);
    }

    /**
     * Chooses the value type: 8 with x:fmla and a decoded formula, 1 for x:num, 3 for x:bool, 4
     * for x:err, otherwise 2. When a value kind is found, a format type holding the code paired
     * with it is reset to 0: 25165824 with numbers, 8388608 with strings, 16777216 with errors and
     * booleans.
     */
    private void parseFormula(List attributes) {
        CcFormatCellFormat format = style.getFormat();
        if (hasAttribute(attributes, "x:fmla")) {
            formula = decodeEntities(getAttribute(attributes, "x:fmla"));
            if (formula != null) {
                // A range that fails to parse is dropped without notice, and arrayFormula stays
                // null.
                if (hasAttribute(attributes, "x:arrayrange")) { 
                    try {
                        CcDocumentRowRange parsedFormula = new CcDocumentRowRange();
                        CcDocumentRowRange.parse(parsedFormula, 0, 0, getAttribute(attributes, "x:arrayrange"), false);
                        arrayFormula = parsedFormula;
                    } catch (Exception e) {
                    }
                }
                // The formula's cached result comes from the first of x:num, x:str and x:err
                // present; the value type stays 8 in every case.
                if (hasAttribute(attributes, "x:num")) {
                    value = getAttribute(attributes, "x:num");
                    if (format.getFormatType() == 25165824) {
                        format.setFormatType(0);
                    }
                } else if (hasAttribute(attributes, "x:str")) {
                    value = getAttribute(attributes, "x:str");
                    if (format.getFormatType() == 8388608) {
                        format.setFormatType(0);
                    }
                } else if (hasAttribute(attributes, "x:err")) {
                    value = getAttribute(attributes, "x:err");
                    if (format.getFormatType() == 16777216) {
                        format.setFormatType(0);
                    }
                }
                valueType = 8;
            } else if (hasAttribute(attributes, "x:num")) {
                value = getAttribute(attributes, "x:num");
                if (format.getFormatType() == 25165824) {
                    format.setFormatType(0);
                }
                valueType = 1;
            } else {
                valueType = 2;
            }
        } else if (hasAttribute(attributes, "x:num")) {
            // The number type is set only when no formula or array range has been recorded; the
            // value is stored either way.
            if (formula == null && arrayFormula == null) {
                if (format.getFormatType() == 25165824) {
                    format.setFormatType(0);
                }
                valueType = 1;
            }
            value = getAttribute(attributes, "x:num");
        } else if (hasAttribute(attributes, "x:bool")) {
            value = getAttribute(attributes, "x:bool");
            if (format.getFormatType() == 16777216) {
                format.setFormatType(0);
            }
            valueType = 3;
        } else if (hasAttribute(attributes, "x:err")) {
            value = getAttribute(attributes, "x:err");
            if (format.getFormatType() == 16777216) {
                format.setFormatType(0);
            }
            valueType = 4;
        } else if (hasAttribute(attributes, "x:str")) {
            // A leading apostrophe in x:str turns on the quote prefix.
            if (getAttribute(attributes, "x:str").startsWith("'"))
                style.getFormat().setQuotePrefix(true);
            if (format.getFormatType() == 8388608) {
                format.setFormatType(0);
            }
            valueType = 2;
        } else {
            // No value attribute at all: the cell is treated as text.
            if (format.getFormatType() == 8388608) {
                format.setFormatType(0);
            }
            valueType = 2;
        }
    }

    private void applyAlignment(List attrs) {
        // Each of align, valign and dir applies only when present.
        String attr = getAttribute(attrs, "align");
        if (attr != null)
            style.setHorizontalAlign(attr);
        attr = getAttribute(attrs, "valign");
        if (attr != null)
            style.setVerticalAlign(attr);
        attr = getAttribute(attrs, "dir");
        if (attr != null) {
            // The comparison ignores case: any other dir value takes the second indent code.
            if (attr.equalsIgnoreCase("LTR"))
                style.setIndentCount(8192);
            else
                style.setIndentCount(268435456);
        }
    }

    private void applyBackground(List attrs) {
        String attr = getAttribute(attrs, "bgColor");
        if (attr != null)
            style.setBackgroundColor(attr);
    }

    /**
     * A non-numeric span keeps the default of 1. A span with one of the listed mso-ignore
     * values is flagged as ignored; any other span locks the style.
     */
    private void parseSpans(List attrs) {
        // For example rowspan=" 2 " gives 2 after the trim, and colspan="x" leaves 1.
        String rowSpan = getAttribute(attrs, "rowspan");
        if (rowSpan != null) {
            try {
                rowspan = Integer.parseInt(rowSpan.trim());
            } catch (NumberFormatException e) {
                rowspan = 1;
            }
        }
        String colSpan = getAttribute(attrs, "colspan");
        if (colSpan != null) {
            try {
                colspan = Integer.parseInt(colSpan.trim());
            } catch (NumberFormatException e) {
                colspan = 1;
            }
        }
        // Only the three exact values listed mark the spans as ignored; any other value, or none,
        // locks the style once a span attribute is present.
        String ignoring = style.getProperty("mso-ignore:");
        if (colSpan != null || rowSpan != null)
            if (ignoring != null && (ignoring.equals("colspan-rowspan") || ignoring.equals("colspan") || ignoring.equals("rowspan"))) {
                ignoreSpan = true;
            } else {
                style.setLocked(true);
            }
    }

    public String getTagName() {
        return "td";
    }

    public int getRowspan() {
        return rowspan;
    }

    public int getColspan() {
        return colspan;
    }

    public boolean isIgnoreSpan() {
        return ignoreSpan;
    }

    public List getChildren() {
        return children;
    }

    public String getText() {
        return text;
    }

    public String getValue() {
        return value;
    }

    public String getFormula() {
        return formula;
    }

    public CcDocumentRowRange getArrayFormula() {
        return arrayFormula;
    }

    public short getValueType() {
        return valueType;
    }

    protected void appendText(String data) {
        // Text goes to a new FontHandler once any font handler exists, otherwise to a new
        // SpanHandler once any span handler exists. Each new handler also raises its count, so
        // later text keeps the same route. Only with neither does text build up in text.
        if (fontCount == 0 && spanCount > 0) {
            SpanHandler sp = new SpanHandler(context);
            sp.handleText(data);
            children.add(sp);
            spanCount++;
        } else if (fontCount > 0) {
            FontHandler fh = new FontHandler(context);
            fh.handleText(data);
            children.add(fh);
            fontCount++;
        } else {
            // A cell showing only # characters, such as "####", while the format type is 16777216
            // has its format type reset to 0.
            if (data != null && data.startsWith("#") && style.getFormat().getFormatType() == 16777216) {
                boolean onlySharp = true;
                char letters[] = data.toCharArray();
                for (int c = 0; c < letters.length; c++) {
                    if (letters[c] != '#') {
                        onlySharp = false;
                    }
                }
                if (onlySharp == true) {
                    style.getFormat().setFormatType(0);
                }
            }
            // decodeText runs on each chunk, and the chunks are joined in the order they arrive.
            if (text == null) {
                text = decodeText(data);
            } else {
                text = text + decodeText(data);
            }
        }

    }
}
