package com.tf.calc.io.html.read;

import java.util.ArrayList;
import java.util.List;

/**
 * <code>HtmlHandler</code> implementation for the &lt;body&gt; tag
 */
public class BodyHandler extends BaseTagHandler {

	/**
	 * Holds the most recently opened table.
	 */
	private TableHandler table;
	private List children;

	/**
	 * ctor
	 * @param context
	 */
	public BodyHandler(StyleContext context) {
        super(context);
    }

	/**
	 * handle table, img, div
	 */
	protected boolean handleOpenTag(String tagName, List attributes) {
	    // Each new table, image or div becomes the active child. The method returns false so the
	    // base handleStartTag passes the attributes to it. An image has no close tag, so the next
	    // tag ends it.
	    if(child instanceof ImageHandler) {
	        child = null;
	    }
	    if(child != null) {
		    return false;
		}

		if(children == null) {
			children = new ArrayList();
		}

	    if(tagName.equalsIgnoreCase("table")) {
	        child = table = new TableHandler(context);
	        children.add(table);
        }
	    else if(tagName.equalsIgnoreCase("img")) {
	        child = new ImageHandler(context);
	        children.add(child);
	    }
	    else if(tagName.equalsIgnoreCase("div")) {
	        child = new DivHandler(context);
	        children.add(child);
	    }
	    else {
			return super.handleOpenTag(tagName, attributes);
		}
	    return false;
	}

	/**
     * Passes the <code>RAW_TEXT</code> event on to the active child, if any.
     * @param text - the text
     */
    public void handleRawText(String text) {
    	if(child != null) {
    		child.handleRawText(text);
		}
    }

	/**
	 * @return the body's table
	 */
	public TableHandler getTable() {
		return table;
	}

	/* (non-Javadoc)
	 * @see com.tf.calc.io.html.read.HtmlHandler#getTagName()
	 */
	public String getTagName() {
		return "body";
	}

	/** no text */
	protected void appendText(String text) {}
	/**
	 * Body text is discarded, so null is returned.
	 */
	protected String getText() {
		return null;
	}
}
