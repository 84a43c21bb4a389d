/*
 * Parses the CSS inside a style tag into the context's stylesheet, then relinks parent styles.
 * Text and raw-text events do the same work. Each non-blank chunk is parsed on its own, so a body
 * delivered in several events adds its rules one chunk at a time. No start or end tag is claimed,
 * and comments and attributes are ignored.
 */
package com.tf.calc.io.html.read;

import com.tf.common.debug.DebugFlags;
import java.io.IOException;
import java.io.StringReader;
import java.util.List;

/**
 * <code>HtmlHandler</code> implementation for the &lt;style&gt; tag.  This handler converts style definitions to CSS rules and stores
 * them in the current stylesheet
 */
public class StyleTagHandler implements HtmlHandler {

    StyleContext context;

    /**
     * ctor
     * @param context
     */
    public StyleTagHandler(StyleContext context) {
        this.context = context;
    }

    /* (non-Javadoc)
     * @see com.tf.calc.io.html.read.HtmlHandler#handleStartTag(java.lang.String, java.util.List)
     */
    public boolean handleStartTag(String tagName, List attributes) {
        // False for every tag, so nothing nested inside style is handled here.
        return false;
    }

    /* (non-Javadoc)
     * @see com.tf.calc.io.html.read.HtmlHandler#handleText(java.lang.String)
     */
    public void handleText(String text) {
        if(!isBlank(text)) {
            StyleSheet stylesheet = context.getRules();
            CssParser cssParser = context.getParser();
            try {
                cssParser.parse(new StringReader(text), stylesheet);
                // Runs after each chunk so newly added rules are linked too. The tag handlers'
                // resolveStyle skips merging the tag-only rule when the stylesheet reports parent
                // links.
                stylesheet.linkParentStyles();
            }
            catch (IOException e) {
                // The IOException is otherwise dropped, and linkParentStyles is skipped for this
                // chunk.
                if (DebugFlags.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Null, empty, or only spaces, tabs, newlines and carriage returns count as blank. Any other
     * character, including a form feed, counts as content.
     */
    private boolean isBlank(String text) {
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

    /* (non-Javadoc)
     * @see com.tf.calc.io.html.read.HtmlHandler#handleEndTag(java.lang.String)
     */
    public boolean handleEndTag(String tagName) {
        return false;
    }

    /* (non-Javadoc)
     * @see com.tf.calc.io.html.read.HtmlHandler#handleRawText(java.lang.String)
     */
    public void handleRawText(String text) {
        if(!isBlank(text)) {
            StyleSheet stylesheet = context.getRules();
            CssParser cssParser = context.getParser();
            try {
                cssParser.parse(new StringReader(text), stylesheet);
                stylesheet.linkParentStyles();
            }
            catch (IOException e) {
                if (DebugFlags.DEBUG) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * ignores Comments within a style tag
     */
    public void handleComment(String text) { }

    /* (non-Javadoc)
     * @see com.tf.calc.io.html.read.HtmlHandler#getTagName()
     */
    public String getTagName() {
        return "style";
    }

    /* (non-Javadoc)
     * @see com.tf.calc.io.html.read.HtmlHandler#applyAttributes(java.util.List)
     */
    public void applyAttributes(List attributes) {}
}
