package com.tf.calc.io.html.read;

import java.util.List;

/**
 * Defines the interface HTML parse tree elements must implement in order to participate in parsing HTML
 */
public interface HtmlHandler {

    /**
     * Handle a start tag
     * @param tagName - the tag name
     * @param attributes - list of attribute pairs
     * @return <code>true</code> if the tag was handled, <code>false</code> otherwise
     */
	public boolean handleStartTag(String tagName, List attributes);

	/**
	 * Handle tag body text
	 * @param text the text
	 */
	public void handleText(String text);

	/**
	 * Handle an end tag
	 * @param tagName - the tag name
	 * @return <code>true</code> if the tag was handled, <code>false</code> otherwise
	 */
	public boolean handleEndTag(String tagName);

	/**
	 * Handle the <code>RAW_TEXT</code> event.
	 * @param text the text
	 */
	public void handleRawText(String text);

	/**
	 * Called when we encounter a comment node
	 * @param text comment text
	 */
	public void handleComment(String text);

	/**
     * @return the tag name.
     */
    public String getTagName();

    /**
     * apply all tag attributes to our style
     */
    public void applyAttributes(List attributes);
}
