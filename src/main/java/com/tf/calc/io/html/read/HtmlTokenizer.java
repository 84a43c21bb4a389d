/*
 * Turns a character stream of HTML into a sequence of HtmlHandler callbacks for text, start tags
 * with attributes, end tags, raw text, and declarations (which are passed as comments). parse
 * reads one character at a time and switches first on the kind of character (<, >, quotes, =,
 * whitespace, - or other), then on the current state. A single buffer collects characters until a
 * delimiter shows which token they form. Text before a tag usually stays in the buffer together
 * with the tag's opening, so many branches split the buffer at '<' and send the leading text
 * first. All parsing state lives in instance fields that parse resets, so one instance runs one
 * parse at a time, and getPosition reports how many characters were read.
 */
package com.tf.calc.io.html.read;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Tokenizer receives the html strings and make tokens according to the
 * characteristic of HTML.
 *
 */
public class HtmlTokenizer {
    /**
     * Number of characters read from the stream so far.
     * 
     */
    private int position;

    /**
     * A buffer instance to store a character stream.
     * 
     */
    StringBuffer buffer;

    /**
     * A state variable to indicate the current state being translated
     * 
     */
    private int state;

    /**
     * True while an attribute value opened by a quote character is being read; inside such a
     * value, '<', '>', whitespace and the other quote character are kept as value text instead of
     * ending the value.
     */
    private boolean inQuote;

    /**
     * The quote character that opened the current attribute value; only a matching character
     * closes the value, so a value opened with ' may contain " and the other way round.
     */
    private char quoteChar;

    /**
     * Puts every field back to its start state; parse calls it first, so a leftover buffer or a
     * half-read tag from an earlier run does not carry into the next one.
     */
    private void reset() {
        buffer = new StringBuffer();
        inQuote = false;
        quoteChar = '"';
        state = STATE_TEXT;
        position = 0;
    }

    /**
     * Tags whose content may be handed over as raw text.
     */
    private final static String[] RAW_TEXT_TAGS = { "style", "script" };

    /**
     * A character stream is not parsed yet
     */
    public final static int STATE_TEXT = 0;

    /**
     * A tag name is being parsed
     */
    public final static int STATE_TAG_OPEN = 1;

    /**
     * A tag name has been read and attributes may follow
     */
    public final static int STATE_TAG_NAME = 2;

    /**
     * An attribute name is being parsed in a tag
     */
    public final static int STATE_ATTR_NAME = 3;

    /**
     * A state after parsing an attribute name in buffer
     */
    public final static int STATE_AFTER_ATTR_NAME = 4;

    /**
     * An attribute value is being parsed in a tag
     */
    public final static int STATE_ATTR_VALUE = 5;

    /**
     * The first part of an ending tag is being parsed
     */
    public final static int STATE_END_TAG_OPEN = 6;

    /**
     * The last part of an ending tag is being parsed
     */
    public final static int STATE_END_TAG_NAME = 7;

    /**
     * A comment, or raw text opened by one, is being parsed
     */
    public final static int STATE_COMMENT = 8;

    /**
     * the declaration that starts with '<!' is being parsed
     */
    public final static int STATE_DECLARATION = 9;

    /**
     * Converts a character stream of HTML to html tokens and sends the tokens
     * to the HtmlHandler.
     * 
     * @param reader the character stream to parse
     * @param handler the HtmlHandler receiving each of the tokens
     */
    public void parse(Reader reader, HtmlHandler handler) throws IOException {
        reset();

        // Name of the last start tag sent to the handler; it outlives the tag itself so that a
        // comment opened inside a style or script element can find that element's end tag.
        String currentTag = null;
        // Name of a start tag that has been read but not yet sent, held while its attributes are
        // collected and nulled once the tag is emitted; at '>' of an end tag it briefly holds the
        // end tag name.
        String startTag = null;
        // Attribute name taken at '=' and kept until the value ends at a quote, whitespace, '<' or
        // '>'.
        String attName = null;
        // Attribute list of the tag being read; it stays null until an attribute starts or the tag
        // ends with whitespace before '>', so <p> reaches the handler with null attributes while
        // <p > gets an empty list.
        List atts = null;
        Attribute att = null;

        try {
            int chInt = -1;
            char ch = '\0';
            // The outer switch picks the character class and the inner switch the current state;
            // in most states a character with no special meaning is simply appended to the buffer.
            while ((chInt = reader.read()) != -1) {
                // Counted before the character is handled, so if handling stops early, getPosition
                // includes the character that was being handled.
                position++;
                ch = (char) chInt;
                switch (ch) {
                case '<':
                    switch (state) {
                    // A '<' in text is only appended; whether it opens a start tag, end tag,
                    // comment or declaration is decided by the next character, in the default and
                    // '-' branches.
                    case STATE_TEXT:
                        buffer.append(ch);
                        break;
                    // A second '<' before the tag name has ended, as in a<b<, means the first '<'
                    // did not open a tag: the whole buffer, a<b here, goes out as text and the new
                    // '<' starts over.
                    case STATE_TAG_OPEN:
                        handler.handleText(consumeBuffer(buffer));
                        clearBuffer(buffer);

                        buffer.append(ch);
                        state = STATE_TEXT;
                        break;
                    // A '<' after a tag name and whitespace, as in <p <, ends that tag with no
                    // attributes; text that preceded the tag in the buffer is split off and sent
                    // first.
                    case STATE_TAG_NAME:
                        String tempBuffer = consumeBuffer(buffer);
                        if (tempBuffer.startsWith("<")) {
                            startTag = extractTagName(tempBuffer);
                        } else {
                            // The buffer still holds the text that preceded the tag, so it is
                            // split at the first '<'; for the trimmed buffer Hello <b, the text
                            // "Hello " goes to handleText and b becomes the tag name.
                            int unnecessaryTextEndPos = tempBuffer.indexOf("<");
                            String unnecessaryText = tempBuffer
                                    .substring(0, unnecessaryTextEndPos);
                            handler.handleText(unnecessaryText);
                            startTag = tempBuffer.substring(unnecessaryTextEndPos
                                    + 1);
                        }

                        handler.handleStartTag(startTag, null);
                        currentTag = startTag;
                        startTag = null;

                        buffer.append(ch);
                        state = STATE_TEXT;
                        break;
                    // An attribute name cut off by '<' is stored without a value.
                    case STATE_ATTR_NAME:
                        // fall through
                    case STATE_AFTER_ATTR_NAME:
                        addAttribute(atts, consumeBuffer(buffer), null);
                        buffer.append(ch);
                        state = STATE_TEXT;
                        break;
                    // Inside quotes '<' is part of the value; unquoted, it ends the value.
                    case STATE_ATTR_VALUE:
                        if (inQuote) {
                            buffer.append(ch);
                        } else {
                            addAttribute(atts, attName, consumeBuffer(buffer));
                            attName = null;
                            buffer.append(ch);
                            state = STATE_TEXT;
                        }
                        break;
                    // As in STATE_TAG_OPEN, an end tag that meets another '<' before any
                    // whitespace is given up and sent as text.
                    case STATE_END_TAG_OPEN:
                        handler.handleText(consumeBuffer(buffer));
                        clearBuffer(buffer);
                        buffer.append(ch);
                        state = STATE_TEXT;
                        break;
                    case STATE_END_TAG_NAME:
                        String tempEnd = consumeBuffer(buffer);
                        // lastIndexOf finds the '</' that opened this end tag, and a position
                        // above zero means text came before it; for the buffer ab</p, the text ab
                        // is sent and then the end tag p.
                        int endTagPos = tempEnd.lastIndexOf("</");
                        if (endTagPos > 0) {
                            handler.handleText(tempEnd.substring(0, endTagPos));
                        }
                        handler.handleEndTag(tempEnd.substring(endTagPos + 2));
                        buffer.append(ch);
                        state = STATE_TEXT;

                        break;
                    // In a comment '<' is content; the end of a comment or of raw text is checked
                    // only at '>'.
                    case STATE_COMMENT:
                        buffer.append(ch);
                        break;
                    case STATE_DECLARATION:
                        buffer.append(ch);
                        break;
                    }
                    break;
                case '>':
                    switch (state) {
                    case STATE_TEXT:
                        buffer.append(ch);
                        break;
                    // A '>' straight after a tag name, as in <p>, emits the start tag with null
                    // attributes; when text precedes the tag, the name is taken from after the
                    // first '<'.
                    case STATE_TAG_OPEN:
                        String tempTagName = consumeBuffer(buffer);
                        if (tempTagName.startsWith("<")) {
                            startTag = extractTagName(tempTagName);
                        } else {
                            int unnecessaryTextEndPos = tempTagName
                                    .indexOf("<");
                            String unnecessaryText = tempTagName.substring(
                                    0, unnecessaryTextEndPos);
                            handler.handleText(unnecessaryText);
                            startTag = tempTagName
                                    .substring(unnecessaryTextEndPos + 1);
                        }
                        handler.handleStartTag(startTag, null);
                        currentTag = startTag;
                        startTag = null;
                        state = STATE_TEXT;

                        break;
                    case STATE_TAG_NAME:
                        // A null atts means no attribute began, so the tag name is still in the
                        // buffer and is pulled out now; after a quoted value the name was taken
                        // earlier and only the list is sent.
                        if (atts == null) {
                            String tempBuffer = consumeBuffer(buffer);
                            if (tempBuffer.startsWith("<")) {
                                startTag = extractTagName(tempBuffer);
                            } else {
                                int unnecessaryTextEndPos = tempBuffer
                                        .indexOf("<");
                                String unnecessaryText = tempBuffer.substring(
                                        0, unnecessaryTextEndPos);
                                handler.handleText(unnecessaryText);
                                startTag = tempBuffer
                                        .substring(unnecessaryTextEndPos + 1);
                            }

                            atts = new ArrayList(5);
                        }
                        handler.handleStartTag(startTag, atts);
                        currentTag = startTag;
                        startTag = null;
                        atts = null;
                        state = STATE_TEXT;
                        break;
                    // A name with no '=' before '>', as in <input checked>, becomes an attribute
                    // with a null value and the tag is emitted.
                    case STATE_ATTR_NAME:
                    case STATE_AFTER_ATTR_NAME:
                        addAttribute(atts, consumeBuffer(buffer), null);
                        handler.handleStartTag(startTag, atts);
                        currentTag = startTag;
                        startTag = null;
                        atts = null;
                        state = STATE_TEXT;

                        break;
                    // An unquoted value such as width=5 ends at '>' and completes the tag with the
                    // attribute (width, 5); a quoted value keeps the '>' as content.
                    case STATE_ATTR_VALUE:
                        if (inQuote) {
                            buffer.append(ch);
                        } else {
                            addAttribute(atts, attName, consumeBuffer(buffer));
                            handler.handleStartTag(startTag, atts);
                            currentTag = startTag;
                            startTag = null;
                            attName = null;
                            atts = null;
                            state = STATE_TEXT;
                        }
                        break;
                    // STATE_END_TAG_OPEN covers </p> and STATE_END_TAG_NAME covers </p > with
                    // whitespace before '>'; both take the name after '</', and any earlier text,
                    // such as ab in ab</b>, is sent before handleEndTag(b).
                    case STATE_END_TAG_OPEN:
                    case STATE_END_TAG_NAME:
                        String tempEndTag = consumeBuffer(buffer);
                        if (tempEndTag.startsWith("</")) {
                            startTag = extractTagName(tempEndTag);
                        } else {
                            int unnecessaryTextEndPos = tempEndTag
                                    .indexOf("</");
                            String unnecessaryText = tempEndTag.substring(
                                    0, unnecessaryTextEndPos);
                            handler.handleText(unnecessaryText);
                            startTag = tempEndTag
                                    .substring(unnecessaryTextEndPos + 2);
                        }
                        handler.handleEndTag(startTag);
                        startTag = null;
                        state = STATE_TEXT;
                        break;
                    // A '>' ends the comment only when the buffer ends in --; for <!-- note -->
                    // the body " note --" is trimmed to "note --" and cut to "note ", which goes
                    // to handleRawText rather than handleComment.
                    case STATE_COMMENT:
                        if (bufferEndsWith(buffer, "--")) {
                            handler.handleRawText(stripCommentEnd(consumeBuffer(buffer)));
                            state = STATE_TEXT;
                        } else if (bufferIndexOf(buffer,
                                new StringBuffer().append("</")
                                        .append(currentTag).toString()) > -1) {
                            // Otherwise, if the body contains the end tag of the element last
                            // opened, the comment never closed; for style and script, the body up
                            // to that end tag is released as raw text and the element is closed.
                            int endIdx = bufferIndexOf(
                                    buffer,
                                    new StringBuffer().append("</")
                                            .append(currentTag).toString());
                            boolean canBeRawText = false;
                            for (int loop = 0; loop < RAW_TEXT_TAGS.length; loop++) {
                                if (currentTag.equals(RAW_TEXT_TAGS[loop])) {
                                    // For <script><!-- x=1; </script> the body " x=1; </script"
                                    // reaches this point, so handleRawText receives x=1; and
                                    // handleEndTag receives script.
                                    handler.handleRawText(buffer.substring(0, endIdx).trim());
                                    clearBuffer(buffer);
                                    handler.handleEndTag(currentTag);
                                    canBeRawText = true;
                                    state = STATE_TEXT;
                                    break;
                                }
                            }
                            // For any other element the '>' is kept and the comment goes on.
                            if (!canBeRawText) {
                                buffer.append(ch);
                            }
                        } else {
                            buffer.append(ch);
                        }
                        break;
                    // A declaration such as <!DOCTYPE html> ends at the first '>' and reaches
                    // handleComment without its <! prefix, which was dropped when the state was
                    // entered.
                    case STATE_DECLARATION:
                        handler.handleComment(consumeBuffer(buffer));
                        state = STATE_TEXT;
                        break;
                    }

                    break;
                case '"':
                case '\'':
                    switch (state) {
                    case STATE_TEXT:
                    case STATE_TAG_OPEN:
                        buffer.append(ch);
                        break;
                    case STATE_TAG_NAME:
                    case STATE_ATTR_NAME:
                    case STATE_AFTER_ATTR_NAME:
                        // Quotes are allowed only as attribute value delimiters; a quote inside a
                        // tag name or attribute name stops parsing with an IllegalStateException,
                        // which the catch below does not handle.
                        throw new IllegalStateException(
                                "Quotation is in illegal position !");
                    case STATE_ATTR_VALUE:
                        // A quote opens a quoted value only as the first character after '='; the
                        // buffer is empty at that point because '=' consumed the name, and
                        // whitespace in between was not appended.
                        if (!inQuote && buffer.length() == 0) {
                            inQuote = true;
                            quoteChar = ch;
                        } else if (inQuote) {
                            // The matching quote closes the value and returns to STATE_TAG_NAME,
                            // where more attributes or the closing '>' may follow; consumeBuffer
                            // trims, so spaces at either end of a quoted value are lost.
                            if (quoteChar == ch) {
                                addAttribute(atts, attName,
                                        consumeBuffer(buffer));
                                attName = null;
                                inQuote = false;
                                state = STATE_TAG_NAME;
                            } else {
                                buffer.append(ch);
                            }
                        } else {
                            // A quote in the middle of an unquoted value is kept as an ordinary
                            // character.
                            buffer.append(ch);
                        }
                        break;
                    case STATE_END_TAG_OPEN:
                        buffer.append(ch);
                        break;
                    case STATE_END_TAG_NAME:
                        throw new IllegalStateException(
                                "Quotation is in illegal position !");
                    case STATE_COMMENT:
                        buffer.append(ch);
                        break;
                    case STATE_DECLARATION:
                        buffer.append(ch);
                        break;
                    }
                    break;
                case '=':
                    switch (state) {
                    case STATE_TEXT:
                        buffer.append(ch);
                        break;
                    case STATE_TAG_OPEN:
                        buffer.append(ch);
                        break;
                    // When no list exists yet, the tag name is first pulled out of the buffer; the
                    // '=' itself is then kept as the start of an attribute name.
                    case STATE_TAG_NAME:
                        if (atts == null) {
                            String tempBuffer = consumeBuffer(buffer);
                            if (tempBuffer.startsWith("<")) {
                                startTag = extractTagName(tempBuffer);
                            } else {
                                int unnecessaryTextEndPos = tempBuffer
                                        .indexOf("<");
                                String unnecessaryText = tempBuffer.substring(
                                        0, unnecessaryTextEndPos);
                                handler.handleText(unnecessaryText);
                                startTag = tempBuffer.substring(tempBuffer
                                        .indexOf("<") + 1);
                            }

                            atts = new ArrayList(5);
                        }
                        buffer.append(ch);
                        state = STATE_ATTR_NAME;
                        break;
                    // '=' closes the attribute name; the trimmed name is held in attName and the
                    // buffer is left empty for the value.
                    case STATE_ATTR_NAME:

                    case STATE_AFTER_ATTR_NAME:
                        attName = consumeBuffer(buffer);
                        state = STATE_ATTR_VALUE;
                        break;
                    case STATE_ATTR_VALUE:
                        buffer.append(ch);
                        break;
                    case STATE_END_TAG_OPEN:
                        buffer.append(ch);
                        break;
                    case STATE_COMMENT:
                        buffer.append(ch);
                        break;
                    case STATE_DECLARATION:
                        buffer.append(ch);
                        break;
                    }

                    break;
                /*
                 * Notice that the space that is between a name and a '=' does
                 * not recognize whether it's one attribute or two tags because
                 * the character stream like name message ="value" can be
                 * considered as named "message" or an tag named "message". To
                 * not fail this unseemly situation, AFTER_ATTRIBUTE_NAME state
                 * is dedicated.
                 */
                case '\t':
                case '\r':
                case '\n':
                case ' ':
                    switch (state) {
                    case STATE_TEXT:
                        buffer.append(ch);
                        break;
                    // The first whitespace after <name closes the name without consuming it; the
                    // name stays in the buffer until the next character shows whether attributes
                    // follow.
                    case STATE_TAG_OPEN:
                        state = STATE_TAG_NAME;
                        break;
                    case STATE_TAG_NAME:
                        break;
                    case STATE_ATTR_NAME:
                        state = STATE_AFTER_ATTR_NAME;
                        break;
                    case STATE_AFTER_ATTR_NAME:
                        break;
                    case STATE_END_TAG_OPEN:
                        state = STATE_END_TAG_NAME;
                        break;
                    // Unquoted, whitespace ends a value that has started; whitespace before the
                    // value begins, as in a= "b", is skipped so that a quote can still open the
                    // value.
                    case STATE_ATTR_VALUE:
                        if (inQuote) {
                            buffer.append(ch);
                        } else if (buffer.length() > 0) {
                            addAttribute(atts, attName, consumeBuffer(buffer));
                            attName = null;
                            state = STATE_TAG_NAME;
                        }
                        break;
                    case STATE_COMMENT:
                        buffer.append(ch);
                        break;
                    case STATE_DECLARATION:
                        buffer.append(ch);
                        break;
                    }

                    break;
                case '-':
                    switch (state) {
                    case STATE_TEXT:
                        // Entering a comment needs <!--: the first '-' is appended so the buffer
                        // ends in <!-, and the second '-' switches to STATE_COMMENT; neither the
                        // <!- nor the second '-' reaches the handler.
                        if (bufferEndsWith(buffer, "<!-")) {
                            String tempBuffer = consumeBuffer(buffer);

                            // consumeBuffer trims, so text made only of whitespace before <!-- is
                            // dropped rather than sent.
                            if (!tempBuffer.startsWith("<!-")) {
                                int unnecessaryTextEndPos = tempBuffer
                                        .indexOf("<!-");
                                String unnecessaryText = tempBuffer.substring(
                                        0, unnecessaryTextEndPos);
                                handler.handleText(unnecessaryText);
                            }
                            clearBuffer(buffer);
                            state = STATE_COMMENT;
                        } else {
                            buffer.append(ch);
                        }
                        break;
                    case STATE_TAG_OPEN:
                        buffer.append(ch);
                        break;
                    // A '-' after the tag name and whitespace starts an attribute name, as a
                    // letter does in the default branch.
                    case STATE_TAG_NAME:
                        if (atts == null) {
                            String tempBuffer = consumeBuffer(buffer);

                            if (tempBuffer.startsWith("<")) {
                                startTag = extractTagName(tempBuffer);
                            } else {
                                int unnecessaryTextEndPos = tempBuffer
                                        .indexOf("<");
                                String unnecessaryText = tempBuffer.substring(
                                        0, unnecessaryTextEndPos);
                                handler.handleText(unnecessaryText);
                                startTag = tempBuffer.substring(tempBuffer
                                        .indexOf("<") + 1);
                            }
                            atts = new ArrayList(5);
                        }
                        buffer.append(ch);
                        state = STATE_ATTR_NAME;
                        break;
                    case STATE_ATTR_NAME:
                        buffer.append(ch);
                        break;
                    case STATE_AFTER_ATTR_NAME:
                        addAttribute(atts, consumeBuffer(buffer), null);
                        buffer.append(ch);
                        break;
                    case STATE_ATTR_VALUE:
                        buffer.append(ch);
                        break;
                    case STATE_END_TAG_OPEN:
                        buffer.append(ch);
                        break;
                    case STATE_COMMENT:
                        buffer.append(ch);
                        break;
                    case STATE_DECLARATION:
                        buffer.append(ch);
                        break;
                    }
                    break;
                default:
                    switch (state) {
                    case STATE_TEXT:
                        // In text, the character after '<' picks the construct: '/' and '!' are
                        // appended and wait for one more character, and anything else opens a
                        // start tag; for a<p, p moves to STATE_TAG_OPEN, and for </p, the '/' is
                        // appended first and p then finds the buffer ending in </.
                        if (bufferEndsWith(buffer, "<") && ch != '/'
                                && ch != '!') {
                            state = STATE_TAG_OPEN;
                        } else if (bufferEndsWith(buffer, "<!")) {
                            // <! followed by anything but '-' starts a declaration; text before it
                            // is sent, and the <! itself is discarded along with the consumed
                            // buffer.
                            String tempBuffer = consumeBuffer(buffer);
                            if (!tempBuffer.startsWith("<!")) {
                                int unnecessaryTextEndPos = tempBuffer
                                        .indexOf("<!");
                                String unnecessaryText = tempBuffer.substring(
                                        0, unnecessaryTextEndPos);
                                handler.handleText(unnecessaryText);
                            }
                            state = STATE_DECLARATION;
                        } else if (bufferEndsWith(buffer, "</")) {
                            state = STATE_END_TAG_OPEN;
                        }
                        buffer.append(ch);
                        break;
                    // Any other character extends the tag name.
                    case STATE_TAG_OPEN:
                        buffer.append(ch);
                        break;
                    // The first non-space character after the tag name's whitespace begins an
                    // attribute name; if no list exists yet, the tag name is taken out of the
                    // buffer first so the buffer collects only the attribute name.
                    case STATE_TAG_NAME:
                        if (atts == null) {
                            String tempBuffer = consumeBuffer(buffer);

                            if (tempBuffer.startsWith("<")) {
                                startTag = extractTagName(tempBuffer);
                            } else {
                                int unnecessaryTextEndPos = tempBuffer
                                        .indexOf("<");
                                String unnecessaryText = tempBuffer.substring(
                                        0, unnecessaryTextEndPos);
                                handler.handleText(unnecessaryText);
                                startTag = tempBuffer.substring(tempBuffer
                                        .indexOf("<") + 1);
                            }
                            atts = new ArrayList(5);
                        }

                        buffer.append(ch);
                        state = STATE_ATTR_NAME;
                        break;
                    case STATE_ATTR_NAME:
                        buffer.append(ch);
                        break;
                    // In <input checked id=x>, the i after "checked " shows that checked had no
                    // '=', so it is stored with a null value; the i starts the next name by way of
                    // STATE_TAG_NAME.
                    case STATE_AFTER_ATTR_NAME:
                        addAttribute(atts, consumeBuffer(buffer), null);
                        buffer.append(ch);
                        state = STATE_TAG_NAME;
                        break;
                    case STATE_ATTR_VALUE:
                        buffer.append(ch);
                        break;
                    case STATE_END_TAG_OPEN:
                        buffer.append(ch);
                        break;
                    case STATE_COMMENT:
                        buffer.append(ch);
                        break;
                    case STATE_DECLARATION:
                        buffer.append(ch);
                        break;
                    }
                }
            }

            // At end of input, what the buffer holds is flushed according to the state it was left
            // in; an empty buffer sends nothing, whatever the state.
            if (buffer.length() > 0) {
                // Input ending in a tag name followed by whitespace, such as a final "<p ", still
                // sends the start tag p with null attributes.
                if (state == STATE_TAG_NAME) {
                    handler.handleStartTag(extractTagName(consumeBuffer(buffer)), null);
                } else if (state == STATE_END_TAG_NAME) {
                    handler.handleEndTag(extractTagName(consumeBuffer(buffer)));
                } else if (state == STATE_ATTR_NAME
                        || state == STATE_AFTER_ATTR_NAME) {
                    // Input cut off inside a tag still produces that start tag with the attributes
                    // read so far, the last one without a value.
                    atts.add(new Attribute(consumeBuffer(buffer), null));
                    handler.handleStartTag(startTag, atts);
                } else if (state == STATE_ATTR_VALUE) {
                    atts.add(new Attribute(attName, consumeBuffer(buffer)));
                    handler.handleStartTag(startTag, atts);
                } else if (state == STATE_END_TAG_NAME) {
                    handler.handleRawText(consumeBuffer(buffer));
                } else if (state == STATE_DECLARATION) {
                    // An unclosed declaration goes to handleComment.
                    handler.handleComment(consumeBuffer(buffer));
                } else {
                    // Any other state, including an unfinished <p without whitespace or an
                    // unclosed comment body, is sent as text.
                    handler.handleText(consumeBuffer(buffer));
                }
            }
        } catch (CharsetFoundException e) {
            // Ends tokenizing without an error.
        }

    }

    /**
     * Wraps the name and value in an Attribute and appends it; atts must be non-null, which holds
     * once a STATE_TAG_NAME branch has created the list.
     */
    private void addAttribute(List atts, String attName, String value) {
        atts.add(new Attribute(attName, value));
    }

    /**
     * Strips the leading </ or < from a buffered tag; for a string with text before the tag, it
     * returns what follows the last '<', so ab<i gives i, and with no '<' at all it gives null.
     */
    private String extractTagName(String str) {
        if (str == null) {
            return null;
        }

        if (str.startsWith("</")) {
            return str.substring(2);
        }
        if (str.startsWith("<")) {
            return str.substring(1);
        }

        if (str.lastIndexOf("<") > -1) {
            return str.substring(str.lastIndexOf("<") + 1);
        }
        return null;
    }

    /**
     * Cuts the -- that precedes a comment's closing '>'; the caller trims before this, so the text
     * just before -- keeps its own trailing space.
     */
    private String stripCommentEnd(String data) {
        if (data == null)
            return null;
        if (data.endsWith("--")) {
            return data.substring(0, data.length() - 2);
        }
        return data;
    }

    /**
     * Tells whether the buffer currently ends with data; used to recognise <, <!, </, <!- and --
     * as each is completed one character at a time.
     */
    private boolean bufferEndsWith(StringBuffer buf, String data) {
        String temp = buf.toString();
        if (temp == null)
            return false;
        return temp.endsWith(data);
    }

    /**
     * Position of data in the buffer, or -1; used to find the open element's end tag inside an
     * unclosed comment.
     */
    private int bufferIndexOf(StringBuffer buf, String data) {
        String temp = buf.toString();
        if (temp == null)
            return -1;
        return temp.indexOf(data);
    }

    /**
     * Returns the trimmed content of the buffer and clears the buffer.
     */
    private String consumeBuffer(StringBuffer buf) {
        // Because of the trim, text made only of whitespace comes back empty, and callers
        // splitting tags can test startsWith on "<" even when spaces came before the tag.
        String obtained = null;

        if ((obtained = buf.toString()) != null) {
            buf.delete(0, buf.length());
            return obtained.trim();
        }

        return null;
    }

    /**
     * Empties the buffer without returning its content; used where that content was already sent
     * or is meant to be discarded.
     */
    private void clearBuffer(StringBuffer buf) {
        buf.delete(0, buf.length());
    }

    /**
     * Characters read by the most recent parse, counting every character including quotes and
     * whitespace; parse sets it to zero when it starts, and after a CharsetFoundException it shows
     * how far reading got.
     */
    public int getPosition() {
        return position;
    }
}
