/*
 * Drives an HTML tokenizer and chooses a handler from the first start tag: html, table, or one of
 * several cell-level tags. The chosen handler's root tag object then receives the later start
 * tags, text, end tags, raw text and comments, so the reader itself only routes events. Routing
 * stops when the root tag's end tag arrives and the root tag object does not consume it. The
 * static read methods return the chosen handler, or null when reading throws an IOException.
 */
package com.tf.calc.io.html.read;

import com.tf.common.debug.DebugFlags;
import com.tf.xcom.ccformat.format.ReadOption;

import java.io.IOException;
import java.io.Reader;
import java.util.List;

public class HtmlReader implements HtmlHandler {
    private StyleSheet options;
    private CssParser context;
    private ParseContext rootHandler;
    private HtmlHandler childHandler;
    private String pendingText;
    
    /**
     * Reads HTML from the given reader.
     * 
     * @param reader    source of the HTML text.
     * @param options   read options.
     * 
     * @return  the handler created for the root tag, or null on read failure
     */
    public static final ParseContext read(
            Reader reader, 
            ReadOption options)
    {
        // Each call builds a new style sheet from the read options and a new CSS parser.
        HtmlReader htmlReader = new HtmlReader(options);
        
        try {
            htmlReader.parse(reader);
            return htmlReader.getRootHandler();
        } catch (IOException e) {
            if(DebugFlags.DEBUG){
                e.printStackTrace();
            }
            return null;
        }
    }
    
    /**
     * Reads HTML using an existing style sheet and parser.
     * 
     * @param reader
     * @param options
     * @param stylesheet
     * 
     * @return  the handler created for the root tag, or null on read failure
     */
    public static final ParseContext read(
            Reader reader, 
            StyleSheet options,
            CssParser stylesheet)
    {
        HtmlReader htmlReader = new HtmlReader(options, stylesheet);
        
        try {
            htmlReader.parse(reader);
            return htmlReader.getRootHandler();
        } catch (IOException e) {
            if(DebugFlags.DEBUG){
                DebugFlags.printStackTrace(e);
            }
            return null;
        }
    }
    
    private HtmlReader(ReadOption options){
        this.options = new StyleSheet(options);
        context = new CssParser();
    }
    
    private HtmlReader(StyleSheet options, CssParser context){
        this.options = options;
        this.context = context;
    }
    
    private void parse(Reader reader) throws IOException {
        HtmlTokenizer parser = new HtmlTokenizer();
        parser.parse(reader, this);
    }
    
    /**
     * The first start tag chooses the handler; an unsupported first tag, or a handler without a
     * root tag object, throws IllegalStateException and ends the parse.
     */
    public boolean handleStartTag(String tag, List attributes) {
        if (childHandler != null) {
            return childHandler.handleStartTag(tag, attributes);
        } else {
            rootHandler = createHandler(tag);
            
            if (rootHandler == null || rootHandler.getRootHandler() == null) {
                throw new IllegalStateException();
            }
            
            childHandler = rootHandler.getRootHandler();
            // The first tag's attributes are handed over here because the root tag object never
            // sees its own start tag.
            childHandler.applyAttributes(attributes);
            
            return true;
        }
    }
    
    private ParseContext createHandler(String tag){
        if (tag.equalsIgnoreCase("html")) {
            return new HtmlSheetHandler(options, context);
        }else if (tag.equalsIgnoreCase("table")) {
            return new HtmlTableHandler(options, context);
        }else if (
                tag.equalsIgnoreCase("td")
                || tag.equalsIgnoreCase("span") 
                || tag.equalsIgnoreCase("p") 
                || tag.equalsIgnoreCase("br")
                || tag.equalsIgnoreCase("font")
        ) {
            return new HtmlCellHandler(options, context);
        }else{
            return null;
        }
    }
    
    /**
     * Non-blank text that arrives before the first tag is kept in pendingText; text after the root
     * tag has closed is dropped.
     */
    public void handleText(String text) {
        if(rootHandler != null && childHandler != null){
            childHandler.handleText(text);
            return;
        }
        
        if(rootHandler == null && childHandler == null && !isBlank(text)){
            // There is raw text.
            pendingText = text;
        }
    }
    
    /**
     * Returns true when the root tag object consumes the end tag, or when the tag matches its
     * name; in that second case routing stops, and a later start tag would choose a new root
     * handler.
     */
    public boolean handleEndTag(String tag) {
        boolean end = false;
        
        if (childHandler != null) {
            end = childHandler.handleEndTag(tag);
            
            if ( !end ) {
                if ( tag.equalsIgnoreCase(childHandler.getTagName()) ) {
                    end = true;
                    childHandler = null;
                }
            }
        }
        
        return end;
    }
    
    public void handleRawText(String text) {
        if(childHandler != null){
            childHandler.handleRawText(text);
        }
    }
    
    public void handleComment(String text) {
        if(childHandler != null){
            childHandler.handleComment(text);
        }
    }
    
    private ParseContext getRootHandler(){
        return rootHandler;
    }
    
    public void applyAttributes(List attributes) {
        
    }
    
    /**
     * The reader has no tag of its own to report.
     */
    public String getTagName() {
        throw new IllegalStateException("Not support !");
    }
    
    /**
     * Null counts as blank, and only space, tab, line feed and carriage return count as blank
     * characters.
     */
    private boolean isBlank(String text) {
        if ( text != null ) {
           char[] chars = text.toCharArray();
           
           for ( int j = 0; j < chars.length; j++ ) {
               char c = chars[j];
               
               if ( (c != ' ') && (c != '\t') && (c != '\n') && (c != '\r') ) {
                   return false;
               }
           }
        }
        
        return true;
    }
}
