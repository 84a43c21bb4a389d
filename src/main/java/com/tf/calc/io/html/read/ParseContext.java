package com.tf.calc.io.html.read;

import com.tf.calc.doc.SheetDocument;
import com.tf.calcview.util.ViewContext;
import com.tf.ccdoc.CcDocumentRowRange;

/**
 * Defines what a parse context must provide to guide the parser.
 */
public interface ParseContext extends StyleContext, ViewContext {

    /**
     * Binds the converted styles in the given <code>Range</code> to
     * the given <code>Sheet</code>
     * @param sheet the <code>Sheet</code> to bind to
     * @param range the <code>Range</code> to bind
     */
    public void bindStyle(SheetDocument sheet, CcDocumentRowRange range);

    /**
     * Converts the given <code>Range</code> to a destination <code>Range</code>
	 * @param range
	 * @return the converted <code>Range</code>
	 */
	public CcDocumentRowRange convert(CcDocumentRowRange range);

    /**
     * Converts and splits the styles in the given <code>Range</code> into an array
     * of style-unique <code>Range</code>s.
     * @param range the <code>Range</code> to convert.
     * @return an array of <code>Range</code>s that each represent a unique style that was applied to the original <code>Range</code>
     */
    public CcDocumentRowRange[] splitStyles(CcDocumentRowRange range);

    /**
     * Sets the active flag.
     * @param active
     */
    public void setActive(boolean active);

    /**
     * @return the root <code>HtmlHandler</code>
     */
    public HtmlHandler getRootHandler();
}
