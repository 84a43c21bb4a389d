/*
 * Top-level handler of an HTML document: head and body start tags, matched without case, create a
 * HeadHandler or BodyHandler sharing the style context and make it the delegate for later events
 * until its end tag. The html element's own attributes are read as namespaces and must include the
 * Excel office schema value, or reading stops with an HtmlParseException. The body handler is kept
 * after its section ends so its table stays reachable.
 */
package com.tf.calc.io.html.read;

import com.tf.calc.ui.UiResources;
import java.util.HashMap;
import java.util.List;

/**
 * Handler for HTML document.
 */
public class HtmlDocumentHandler implements HtmlHandler {

    private HashMap namespaces;

    private HeadHandler headHandler;

    private BodyHandler bodyHandler;

    private StyleContext context;

    private HtmlHandler delegate;

    public HtmlDocumentHandler(StyleContext context) {
        this.context = context;
    }

    public boolean handleStartTag(String name, List attributes) {
        boolean handled = false;
        if (delegate != null) {
            handled = delegate.handleStartTag(name, attributes);
        }
        if (handled == false) {
            selectSection(name);
            if (delegate != null) {
                delegate.applyAttributes(attributes);
                handled = true;
            }
        }
        return handled;
    }

    public void applyAttributes(List attributes) {
        readNamespaces(attributes);
    }

    private void selectSection(String name) {
        // support the head tag
        if (name.equalsIgnoreCase("head")) {
            delegate = headHandler = new HeadHandler(context);
        }
        // support the body tag
        else if (name.equalsIgnoreCase("body")) {
            delegate = bodyHandler = new BodyHandler(context);
        }

    }

    private void readNamespaces(List attributes) {
        boolean msOfficeExcelSupport = false; 
        // Attributes with a null value are skipped, a later attribute with the same name
        // overwrites the earlier one, and an empty or null list always fails the check below.
        if (attributes != null && attributes.size() > 0) {
            for (int i = 0; i < attributes.size(); i++) {
                Attribute a = (Attribute) attributes.get(i);
                String value = a.getValue();
                if ("urn:schemas-microsoft-com:office:excel".equals(value)) {
                    msOfficeExcelSupport = true;
                }
                if (value != null) {
                    if (namespaces == null) {
                        namespaces = new HashMap();
                    }
                    namespaces.put(a.getName(), value);
                }
            }
        }
        
        // Raised only after all attributes are stored, with a message taken from UiResources.
        if(!msOfficeExcelSupport){
            throw new HtmlParseException(UiResources.getMessage(66));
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
            // Dropping the delegate lets a following head or body start tag open a new section.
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
        if (delegate != null) {
            delegate.handleComment(text);
        }
    }

    /**
     * @return Returns the bodyContent.
     */
    public TableHandler getBodyContent() {
        // Null until a body start tag has been seen.
        if(bodyHandler != null){
            return bodyHandler.getTable();
        }
        return null;
    }

    public String getTagName() {
        return "html";
    }

    public BodyHandler getBodyHandler() {
        return bodyHandler;
    }
}
