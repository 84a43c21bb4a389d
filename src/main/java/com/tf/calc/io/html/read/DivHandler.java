/*
 * Collects a div's decoded text and opens a child handler for each nested table, img, font or span
 * tag, keeping every child in a list. Start tags arrive through the inherited handleStartTag. That
 * method first forwards them to the active child and then calls handleOpenTag here.
 */
package com.tf.calc.io.html.read;

import java.util.ArrayList;
import java.util.List;

/**
 * <code>HtmlHandler</code> implementation for the &lt;div&gt; tag
 */
public class DivHandler extends BaseTagHandler {

    private List children;
    private String text;

    /**
     * ctor
     * @param context
     */
	public DivHandler(StyleContext context) {
        super(context);
    }

	public String getTagName() {
		return "div";
	}

    protected boolean handleOpenTag(String tagName, List attributes) {
	    if(child != null) {
		    return false;
		}
	    if(children == null) {
            children = new ArrayList();
        }

	    if(tagName.equalsIgnoreCase("table")) {
	        child = new TableHandler(context);
	        children.add(child);
        }
	    else if(tagName.equalsIgnoreCase("img")) {
	        child = new ImageHandler(context);
	        children.add(child);
	    }
	    else if(tagName.equalsIgnoreCase("font")) {
	        child = new FontHandler(context);
	        children.add(child);
	    }
	    else if(tagName.equalsIgnoreCase("span")) {
	        child = new SpanHandler(context);
	        children.add(child);
	    }
	    else {
	        return super.handleOpenTag(tagName, attributes);
	    }
	    // Returning false after a child is created makes the base handleStartTag call
	    // applyAttributes on that new child.
	    return false;
	}

    public String getText() {
        return text;
    }

    /**
     * Each call appends the decoded run to the stored text.
     */
    protected void appendText(String input) {
        text = (text == null) ? decodeText(input) : text + decodeText(input);
    }
}
