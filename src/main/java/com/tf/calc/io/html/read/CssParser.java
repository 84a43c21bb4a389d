/*
 * Reads CSS one character at a time and reports it to a CssStyleParser: text before '{' goes to
 * handleText, text before ':' becomes a property name with the colon appended, and text before
 * ';', '}' or the end of input becomes its value. Quotes, line breaks and tabs are dropped and
 * comments are cut out. State and buffer live on the instance and are not reset when parse starts.
 */
package com.tf.calc.io.html.read;

import com.tf.calc.io.html.HtmlStyleConstants;
import java.io.IOException;
import java.io.Reader;

/**
 * CSS parser
 */
public class CssParser implements HtmlStyleConstants {

    public static final int STATE_NONE = 0;
    public static final int STATE_SELECTOR = 1;
    public static final int STATE_VALUE = 2;
    public static final int STATE_COMMENT = 3;

    /**
     * Starting in this state lets a declaration list without braces, such as
     * "text-align:left;color:red", parse straight into properties; the same state reads property
     * names after '{' and ';'.
     */
    int state = STATE_SELECTOR;
    int previousState = state;

    StringBuffer buffer = new StringBuffer();

    public CssParser() {
    }

    public void parse(Reader reader, CssStyleParser handler) throws IOException {
        int ch = -1;

        while ((ch = reader.read()) != -1) {
            char c = (char) ch;
            if (state == STATE_COMMENT && c != '/') {
                buffer.append(c);
                continue;
            }
            switch (c) {
                case '"':
                    // drop
                    break;
                case '\n':
                case '\r':
                case '\t':
                    // drop
                    break;
                // Before the first '{' the state drops spaces, so a leading "td, th" arrives as
                // "td,th", while selectors after a '}' keep them; StyleSheet trims each name.
                case ' ':
                    // kept only outside a selector
                    if (state == STATE_NONE || state == STATE_VALUE) {
                        buffer.append(c);
                    }
                    break;
                case '{':
                    handler.handleText(takeToken());
                    state = STATE_SELECTOR;
                    break;
                // A colon ends a property name in every state except a comment, so a value holding
                // a colon is split there.
                case ':':
                    handler.setPropertyName(takeToken() + ":");
                    state = STATE_VALUE;
                    break;
                // A ';' after a backslash stays in the value: "0\;0" arrives whole and
                // decodeFormatString later turns it into "0;0".
                case ';':
                    // if previous char is '\', accept it
                    if ((buffer.length() > 0)
                            && (buffer.charAt(buffer.length() - 1) == '\\')) {
                        buffer.append(c);
                        break;
                    }
                    // end of value
                    handler.applyValue(takeToken());
                    state = STATE_SELECTOR;
                    break;
                case '}':
                    // end of section ignore
                    if (state == STATE_VALUE) {
                        // end of value only section indicator
                        handler.applyValue(takeToken());
                    }
                    state = STATE_NONE;
                    break;
                // A comment starts only when the buffer ends with '/'; the state to return to is
                // remembered.
                case '*':
                    // begin of comment
                    if ((state != STATE_COMMENT) && endsWithToken(buffer, "/")) {
                        // convert to the comment state
                        previousState = state;
                        state = STATE_COMMENT;
                        buffer.append(c);
                    } else {
                        buffer.append(c);
                    }
                    break;
                case '/':
                    // end of comment
                    if ((state == STATE_COMMENT) && endsWithToken(buffer, "*")) {
                        // revert to the previous state
                        truncateBuffer(buffer, indexOfToken(buffer, "/*"));
                        state = previousState;
                    } else {
                        buffer.append(c);
                    }
                    break;
                default:
                    buffer.append(c);
                    break;
            }
        }

        // handle the end of tag, eg. );
        if (buffer.length() > 0 && state == STATE_VALUE) {
            // Applies a last value that had no ';' or '}', as in an inline style attribute.
            handler.applyValue(takeToken());
            state = STATE_NONE;
        }
    }

    /**
     * Take token from the buffer and reset the buffer.
     */
    private String takeToken() {
        String token = buffer.toString();
        if (token != null) {
            buffer.delete(0, buffer.length());
            token = token.trim();
        }
        return token;
    }

    /**
     * Obtain the start index of the looking token from the buffer.
     */
    private int indexOfToken(StringBuffer buffer, String token) {
        String val = buffer.toString();
        if (val == null) {
            return -1;
        } else {
            return val.indexOf(token);
        }
    }

    /**
     * Truncate the buffer from the start index.
     */
    private void truncateBuffer(StringBuffer buffer, int start) {
        if (start < buffer.length()) {
            buffer.delete(start, buffer.length());
        }
    }

    /**
     * Does the buffer ending at the given token.
     */
    private boolean endsWithToken(StringBuffer buffer, String token) {
        String val = buffer.toString();
        if (val == null) {
            return false;
        } else {
            return val.endsWith(token);
        }
    }
}
