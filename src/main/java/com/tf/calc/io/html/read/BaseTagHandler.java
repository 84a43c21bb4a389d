package com.tf.calc.io.html.read;

import com.tf.calc.io.html.HtmlStyleConstants;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;

/**
 * Implements some commonly used functionality for text based elements in an HTML parse tree
 */
public  abstract class BaseTagHandler implements HtmlHandler, HtmlStyleConstants {

	protected CellStyle style;

	protected StyleContext context;
	protected HtmlHandler child;
	protected boolean preformatted;

	/**
	 * ctor
	 * @param context - the current <code>StyleContext</code>
	 */
	public BaseTagHandler(StyleContext context) {
		this.context = context;
	}

	/**
	 * @return our style
	 */
	public Style getStyle() {
		return style;
	}

	/**
	 * @return the element's text
	 */
	protected abstract String getText();

	/**
	 * links us to our CSS style
	 * @param attributes - our tag's attributes
	 */
	protected void resolveStyle(List attributes) {
		// The lookup order is "tag.class", then ".class", then the plain tag rule. Rules found in
		// the stylesheet are cloned, so changes made for one element never reach the shared rule.
		StyleSheet stylesheet = context.getRules();
		String styleClass = getAttribute(attributes, "class");
		if(styleClass != null) {
			String rule = null;
			CellStyle classStyle = null;
			CellStyle tagStyle = null;
			// look for a combination rule (i.e td.normal)
			classStyle = (CellStyle)stylesheet.getStyle(new StringBuffer().append(getTagName()).append(".").append(styleClass).toString());
			if(classStyle == null) {
				// if no combination rule found, look for rule that applies to the class alone
				classStyle = (CellStyle)stylesheet.getStyle(new StringBuffer().append(".").append(styleClass).toString());
			}

			if(classStyle!=null) {
				style = (CellStyle)classStyle.clone();
			}
			// The tag rule is merged under the class style only when the stylesheet has no parent
			// links. At that point the style may still be null if no class rule matched.
			if(!stylesheet.hasParentLinks()) {
			    tagStyle = (CellStyle)stylesheet.getStyle(getTagName());
			    if(tagStyle != null) {
			        style = (CellStyle)tagStyle.merge(style);
			    }
			}
		}
		else {
			// no class was set so we look for a tag rule for this tag
			CellStyle tagStyle = (CellStyle)stylesheet.getStyle(getTagName());
			if(tagStyle != null) {
				style = (CellStyle)tagStyle.clone();
			}
		}

		if(style == null) {
			// After this, style is never null, so the formatting setters can rely on it.
			style = stylesheet.newCellStyle();
		}

		String inline = getAttribute(attributes, "style");
        if(inline != null) {
        	// The style is cloned before the inline declarations are parsed into it, so they apply
        	// to this element alone. An IOException leaves whatever was parsed up to that point.
        	style = (CellStyle)style.clone();
            CssParser cssParser = context.getParser();
            try {
                cssParser.parse(new StringReader(inline), style);
            }
            catch(IOException e) { }
        }
	}

	/**
	 * apply all tag attributes to our style
	 */
	public void applyAttributes(List attributes) {
		resolveStyle(attributes);
		// FontHandler overrides resolveStyle and never sets style, so this fallback still gives it
		// a base style.
		if(style == null) {
			style = context.getRules().newCellStyle();
		}
	}

	/**
	 * handle an open tag.  This method should handle only attributes and tags supported
	 * in ALL elements.
	 * @param tagName - the tag
	 * @param attributes - the attributes
	 */
	protected boolean handleOpenTag(String tagName, List attributes) {
	    // While a child is open, every nested tag belongs to that child.
	    if(child != null) {
		    return false;
		}
	    // 'br' is handled as an open tag since it may have no matching close tag
	    if(tagName.equalsIgnoreCase("br")) {
    		style.setWrapText(true);
    		if(!preformatted) {
    			// The "<br>" marker is turned into '\n' later by replaceBreaks. In preformatted
    			// text the line break is already present in the text.
    			appendText("<br>");
    		}
    		return true;
		}
		else if(tagName.equalsIgnoreCase("i")) {
			style.getFontStyle().setItalic(true);
			return true;
		}
		else if(tagName.equalsIgnoreCase("b")) {
			style.getFontStyle().setBold(true);
			return true;
		}
		else if(tagName.equalsIgnoreCase("s")) {
			style.getFontStyle().setStrikeout(true);
			return true;
		}
		else if(tagName.equalsIgnoreCase("sup")) {
			style.getFontStyle().setSuperscript(true);
			return true;
		}
		else if(tagName.equalsIgnoreCase("sub")) {
			style.getFontStyle().setSubscript(true);
			return true;
		}
		else if(tagName.equalsIgnoreCase("pre")) {
			preformatted = true;
			return true;
		}
	    return false;
	}

	/**
	 * append text to the element's text
	 * @param text - the text to append
	 */
	protected abstract void appendText(String text);

	/**
	 * handle a  start tag
	 * @param tagName - the tag name
	 * @param attributes - the list of tag attributes
	 * @return <code>true</code> if the tag was handled, <code>false</code> otherwise
	 */
	public boolean handleStartTag(String tagName, List attributes) {
		// Steps: the open child gets the tag first, then this element's own tags are checked. If
		// the tag is still unhandled and a child exists, which is usually the one just created,
		// the attributes go to that child. Subclasses return false after creating a child so that
		// this last step runs.
		boolean handled = false;
	    if(child != null) {
	        handled = child.handleStartTag(tagName, attributes);
	    }
		if(!handled) {
			// Null is passed here, so the attributes reach only a child, through applyAttributes.
			handled = handleOpenTag(tagName, null);
			if(!handled && child != null) {
			    child.applyAttributes(attributes);
			    handled = true;
			}
		}
		return handled;
	}

	/**
	 * handle body text for an element
	 * @param text
	 */
	public void handleText(String text) {
		if(child != null) {
			child.handleText(text);
		}
		else {
			appendText(text);
		}
	}

	/**
	 * handle the closing tag for this element
	 * @param tagName
	 * @return <code>true</code> if the tag was handled, <code>false</code> otherwise
	 */
	public boolean handleEndTag(String tagName) {
		// This handler never closes itself. The parent ends a child when the child does not
		// consume the end tag and the tag name matches the child's name.
		boolean handled = false;
	    if(child != null) {
		    handled = child.handleEndTag(tagName);
		    if(!handled && tagName.equalsIgnoreCase(child.getTagName())) {
		        handled = true;
		        child = null;
		    }
		}
		return handled;
	}

	/**
	 * handle <code>RAW_TEXT</code> events.
	 * @param text
	 */
	public void handleRawText(String text) {
	    if(child != null) {
			child.handleRawText(text);
		}
	}

	/**
	 * handle <code>COMMENT</code> events
	 * @param text the comment's text
	 */
	public void handleComment(String text) {
	    if(child != null) {
			child.handleComment(text);
		}
	}

	/**
	 * @param attributes
	 * @param name
	 * @return <code>true</code> if an attribute with the given name is present in the given list
	 */
	protected boolean hasAttribute(List attributes, String name) {
		// The name match is case-insensitive. A null list gives false.
		if(attributes != null) {
			for (int i = 0; i < attributes.size(); i++) {
				Attribute attr = (Attribute)attributes.get(i);
				if(attr.getName().equalsIgnoreCase(name)) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * @param attributes
	 * @param name
	 * @return the value for the attribute with the given name in the given list as a string
	 */
	protected String getAttribute(List attributes, String name) {
		// The first matching attribute wins. A null list or no match gives null.
		if(attributes != null) {
			Attribute attr = null;
			for (int i = 0; i < attributes.size(); i++) {
				attr = (Attribute)attributes.get(i);
				if(attr.getName().equalsIgnoreCase(name)) {
					return attr.getValue();
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * @param text - the string to test
	 * @return true if the given string is blank, false otherwise
	 */
	protected boolean isBlank(String text) {
	    if(text != null) {
			char[] chars = text.toCharArray();
			for (int i = 0; i < chars.length; i++) {
				char c = chars[i];
				if(c!=' ' && c!='\t' && c!='\n' && c!='\r') {
					return false;
				}
			}
			return true;
		}
		return true;
	}

	/**
	 * Decodes HTML entities and whitespace in the given string
	 * @param text the text to decode
	 * @return the decoded text
	 */
	protected String decodeText(String text) {
	    // Whitespace is collapsed before entities are decoded, so the spaces from "&nbsp;"
	    // survive. For example, "a&nbsp;&nbsp;b" becomes "a  b".
	    String decoded = text;
	    if(!preformatted) {
	    	decoded = collapseWhitespace(decoded);
	    }
	    decoded = replaceBreaks(decodeEntities(decoded));
        return decoded;
	}

	/**
	 * Removes all duplicate whitespace from the given string
	 * @param text the string to collapse
	 * @return the collapsed string
	 */
	protected String collapseWhitespace(String text) {
		// Each run of whitespace becomes one space, and leading and trailing whitespace is
		// dropped. For example, " a \n b " becomes "a b". Empty input gives "".
		char[] chars = text.toCharArray();
		char ch;
		StringBuffer buffer = new StringBuffer();
		boolean preserveSpace = false;
		for (int i = 0; i < chars.length; i++) {
			ch = chars[i];

			switch(ch) {
				case '\r':
				case '\n':
				case ' ':
				case '\t':
					preserveSpace = true;
					break;
				default:
					if(preserveSpace) {
						buffer.append(' ');
						preserveSpace = false;
					}
					buffer.append(ch);

			}
		}
		return buffer.toString();
	}

	/**
	 * Replaces the first &lt;br&gt; tag with a newline character ('\n') in the given string
	 * @param text the string to scan
	 * @return the modified string
	 */
	protected String replaceBreaks(String text) {
		// The match is case-insensitive, and only the first occurrence is replaced. The offset of
		// 4 skips the "<br>" marker.
		int index = text.toLowerCase().indexOf("<br>");
		if(index > -1) {
			return new StringBuffer().append(text.substring(0, index)).append('\n').append(text.substring(index + 4)).toString();
		}
		return text;
	}

	/**
	 * Replaces all &amp;xxx; style HTML entities with their character equivalents in the given string
	 * @param input the string to scan
	 * @return the modified string
	 */
	protected String decodeEntities(String input) {

		// The entity name is built up in the output buffer and checked when ';' arrives. A ';'
		// with nothing before it is kept as a literal character.
		char[] chars = input.toCharArray();
		char ch;
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < chars.length; i++) {
			ch = chars[i];
			switch(ch) {
				case '&':
					buffer.append(ch);
					break;
				case ';':
					if(buffer.length()==0) {
						buffer.append(ch);
						break;
					}
					// check the end of the buffer for a known entity name
					if(bufferEndsWith(buffer, "&nbsp")) {
						popTail(buffer, 5);
						buffer.append(' ');
					}
					else if(bufferEndsWith(buffer, "&lt")) {
						popTail(buffer, 3);
						buffer.append('<');
					}
					else if(bufferEndsWith(buffer, "&gt")) {
						popTail(buffer, 3);
						buffer.append('>');
					}
					else if(bufferEndsWith(buffer, "&amp")) {
						popTail(buffer, 4);
						buffer.append('&');
					}
					else if(bufferEndsWith(buffer, "&quot")) {
						popTail(buffer, 5);
						buffer.append('\"');
					}
					else {
						// A numeric entity is handled when "&#" is at most 7 characters from the
						// end of the buffer. For example, for "x&#65" the text "&#65" is popped
						// and 65 is appended as a char.
						int idx = buffer.lastIndexOf("&#");
						if(idx > -1 && buffer.length() - idx <= 7) {
							String entity = popTail(buffer, buffer.length() - idx);
							entity = entity.substring(2);
							try {
								buffer.append((char)Integer.parseInt(entity));
							}
							catch(Exception e) {
								// unrecognized entity, restore its text and append the ';'
								buffer.append("&#").append(entity).append(ch);
							}
						}
						else {
						    // unrecognized entity, just append the ';'
                			buffer.append(ch);
            			}
					}
					break;
				default:
					buffer.append(ch);
			}
		}
		return buffer.toString();
	}

	private boolean bufferEndsWith(StringBuffer buffer, String string) {
		String buf = buffer.toString();
		if(buf == null) {
			return false;
		}
		return buf.endsWith(string);
	}

	private String drainBuffer(StringBuffer buffer) {
		String buf = buffer.toString();
		if(buf != null) {
			buffer.delete(0, buffer.length());
		}
		return buf;
	}

	/**
	 * If length is greater than or equal to the buffer size, the whole buffer is returned and the
	 * buffer is cleared.
	 */
	private String popTail(StringBuffer buffer, int length) {
		if(buffer.length() <= length) {
			String buf = buffer.toString();
			clearBuffer(buffer);
			return buf;
		}
		String buf = buffer.substring(buffer.length() - length, buffer.length());
		buffer.delete(buffer.length() - length, buffer.length());
		return buf;
	}


	private void clearBuffer(StringBuffer buffer) {
		buffer.delete(0, buffer.length());
	}
}
