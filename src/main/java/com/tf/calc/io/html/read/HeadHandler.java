/*
 * Routes the events of an HTML head element: a lowercase style tag gets a new StyleTagHandler
 * sharing the style context, which then receives later tags, text and raw text until its end tag
 * clears it. Other tags, meta and link among them, and comments are ignored.
 */
package com.tf.calc.io.html.read;

import java.util.List;

/**
 * The handler for the head section of HTML.
 */
public class HeadHandler implements HtmlHandler {

    StyleContext context;

    private StyleTagHandler styleHandler;

    private HtmlHandler delegate;

    public HeadHandler(StyleContext context) {
        this.context = context;
    }

    /**
     * The delegate sees each start tag first; if it declines, a nested style tag replaces it, and
     * whatever delegate is then set receives the attributes and the tag counts as handled.
     */
    public boolean handleStartTag(String name, List attributes) {
        boolean handled = false;
        if (delegate != null) {
            handled = delegate.handleStartTag(name, attributes);
        }
        if (handled == false) {
            selectStyleSection(name);
            if (delegate != null) {
                delegate.applyAttributes(attributes);
                handled = true;
            }
        }
        return handled;
    }

    public void applyAttributes(List attributes) {
        // nothing to do
    }

    private void selectStyleSection(String name) {
        // ignore these tags
        if (name.equalsIgnoreCase("meta")
                || name.equals("link")) {

        }
        // handle the style tag
        else if (name.equals("style")) {
            delegate = styleHandler = new StyleTagHandler(context);
        }
    }

    public void handleText(String text) {
        if (delegate != null) {
            delegate.handleText(text);
        }
    }

    public boolean handleEndTag(String name) {
        boolean handled = false;

        if (delegate != null) {
            handled = delegate.handleEndTag(name);
            // When the delegate does not handle its own closing tag, matched without case, the
            // section ends and later events are ignored until the next style tag.
            if (!handled && name.equalsIgnoreCase(delegate.getTagName())) {
                handled = true;
                delegate = null;
            }
        }
        return handled;
    }

    public void handleRawText(String text) {
        if (delegate != null) {
            delegate.handleRawText(text);
        }
    }

    public void handleComment(String text) {
        // nothing to do
    }

    public String getTagName() {
        return "head";
    }
}
