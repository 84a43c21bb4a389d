package com.tf.calc.io.html.read;

import java.util.List;

/**
 * <code>BaseTagHandler</code> implementation for the &lt;col&gt; tag
 */
public class ColHandler extends BaseTagHandler {

    /**
     * ctor
     * @param context
     */
    public ColHandler(StyleContext context) {
        super(context);
    }

    private int width;
    /**
     * Span defaults to 1 when the attribute is missing.
     */
    private int span = 1;

    /* (non-Javadoc)
     * @see com.tf.calc.io.html.read.BaseTagHandler#applyAttributes(java.util.List)
     */
    public void applyAttributes(List attributes) {
        super.applyAttributes(attributes);
        // parseInt accepts only plain integers. A value such as "50%" throws
        // NumberFormatException, and the current value is then kept.
        String num = getAttribute(attributes, "width");
        if(num != null) {
            try {
                width = Integer.parseInt(num);
            } catch (NumberFormatException e) {
                // keep the current width
            }
        }
        num = getAttribute(attributes, "span");
        if(num != null) {
            try {
                span = Integer.parseInt(num);
            } catch (NumberFormatException e) {
                // keep the current span
            }
        }
    }

    /* (non-Javadoc)
     * @see com.tf.calc.io.html.read.HtmlHandler#handleEndTag(java.lang.String)
     */
    public boolean handleEndTag(String tagName) {
        // end tags are ignored
        return false;
    }

    /* (non-Javadoc)
     * @see com.tf.calc.io.html.read.HtmlHandler#getTagName()
     */
    public String getTagName() {
        return "col";
    }

    /**
     * @return the width
     */
    public int getWidth() {
        return width;
    }

    /**
     * @return the span
     */
    public int getSpan() {
        return span;
    }

    /**
     * col has no body text
     */
    protected void appendText(String text) {}
    protected String getText() {
        return null;
    }
}
