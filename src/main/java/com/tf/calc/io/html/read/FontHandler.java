/*
 * Holds the style and text for a font tag, keeping the style in style2 rather than the inherited
 * style field. resolveStyle fills style2 from a class rule, or from a new font style plus any
 * inline CSS. applyAttributes then sets the color, and getStyle returns style2. Nested span and
 * div tags become children. Once one has opened, each later text run is wrapped in its own span
 * handler, so getText joins the font's own text and the children's text in order.
 */
package com.tf.calc.io.html.read;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/**
 * <code>HtmlHandler</code> implementation for the &lt;font&gt; tag
 */
public class FontHandler extends BaseTagHandler {

    private FontStyleReader style2;
    private String text;
    private List children = new ArrayList();
    // number of span children
    private int pendingCount;

    /**
     * ctor
     * @param context
     */
    public FontHandler(StyleContext context) {
        super(context);
    }

    /**
     * apply attributes
     */
    public void applyAttributes(List attributes) {
        // This runs this class's resolveStyle. Because that method never sets the inherited style
        // field, the base method then gives style a new cell style, which the inherited br
        // handling writes to.
        super.applyAttributes(attributes);
        String name = getAttribute(attributes, "color");
        if(name != null) {
            // The property name is set before applyValue, so the color attribute's value is
            // applied as that property.
            style2.setPropertyName("color:");
            style2.applyValue(name);
        }
    }

    protected void resolveStyle(List attributes) {
        StyleSheet stylesheet = context.getRules();
        String styleClass = getAttribute(attributes, "class");
        if(styleClass != null) {
            // Unlike the base version, there is no tag-only rule. The found rule is cloned below,
            // so later setters never reach the stylesheet's shared rule.
            style2 = (FontStyleReader)stylesheet.getStyle(new StringBuffer().append(getTagName()).append(".").append(styleClass).toString());
            if(style2 == null) {
                style2 = (FontStyleReader)stylesheet.getStyle(new StringBuffer().append(".").append(styleClass).toString());
            }
        }
        if(style2 == null) {
            style2 = stylesheet.newFontStyle();
        } else {
            style2 = (FontStyleReader)style2.clone();
        }

        String inline = getAttribute(attributes, "style");
        if(inline != null) {
            CssParser cssParser = context.getParser();
            try {
                cssParser.parse(new StringReader(inline), style2);
            }
            catch(IOException e) { }
        }
    }

    protected boolean handleOpenTag(String tagName, List attributes) {
        if(child != null) {
            return false;
        }
        if(tagName.equalsIgnoreCase("span")) {
            child = new SpanHandler(context);
            // The count only grows and is never reset, so from the first span or div onward every
            // text run goes to a new child.
            pendingCount++;
            children.add(child);
        }
        else if(tagName.equalsIgnoreCase("div")) {
            child = new DivHandler(context);
            pendingCount++;
            children.add(child);
        }
        else if(tagName.equalsIgnoreCase("i")) {
            style2.setItalic(true);
            return true;
        }
        else if(tagName.equalsIgnoreCase("b")) {
            style2.setBold(true);
            return true;
        }
        else if(tagName.equalsIgnoreCase("s")) {
            style2.setStrikeout(true);
            return true;
        }
        else if(tagName.equalsIgnoreCase("sup")) {
            style2.setSuperscript(true);
            return true;
        }
        else if(tagName.equalsIgnoreCase("sub")) {
            style2.setSubscript(true);
            return true;
        }
        else {
            return super.handleOpenTag(tagName, attributes);
        }
        // False lets the base handleStartTag pass the attributes to the child just created.
        return false;
    }

    public String getTagName() {
        return "font";
    }

    public String getText() {
        if(children != null) {
            StringBuffer buffer = new StringBuffer();
            if(text != null) {
                buffer.append(text);
            }
            // For example, "a<span>b</span>c" gives text "a" plus a span child holding "b" and a
            // wrapper child holding "c", so the result is "abc".
            for (int i = 0; i < children.size(); i++) {
                BaseTagHandler handler = (BaseTagHandler)children.get(i);
                buffer.append(handler.getText());
            }
            return buffer.toString();
        }
        else
            return text;
    }

    /**
     * Returns the font style instead of the inherited cell style.
     */
    public Style getStyle() {
        return style2;
    }

    protected void appendText(String input) {
        if(pendingCount > 0) {
            SpanHandler handler = new SpanHandler(context);
            // The new handler has no child, so handleText appends and decodes the input in it.
            handler.handleText(input);
            children.add(handler);
            pendingCount++;
        }
        else {
            text = (text == null) ? decodeText(input) : text + decodeText(input);
        }
    }
}
