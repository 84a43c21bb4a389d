/*
 * Finds the charset named in a meta Content-Type tag by running the tokenizer over the bytes with
 * this object as the handler. The bytes are read first as ISO-8859-1, then as UTF-16, and the
 * default encoding is used if neither pass finds a charset. Exceptions end each pass early:
 * CharsetFoundException once the charset is read, and StopParsingException after the head closes
 * or once the tokenizer position passes MAX_DEPTH. detectCharset swallows both. One shared
 * instance keeps the tokenizer and the result in fields, so concurrent calls to detect share that
 * state.
 */
package com.tf.calc.io.html.read;

import com.tf.common.i18n.CharCodes;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * <code>HtmlHandler</code> implementation used for detecting the character set specified for
 * an HTML document if present
 */
public class HtmlCharsetDetector implements HtmlHandler {

    private static final int MAX_DEPTH = 512;
    private HtmlTokenizer parser = new HtmlTokenizer();
    private String charset;

    private HtmlCharsetDetector() { }

    public static String detect(byte[] bytes) {
        return INSTANCE.detectCharset(bytes);
    }

    private String detectCharset(byte[] bytes) {
        // Cleared first because the shared instance keeps the previous call's result.
        charset = null;
        try {
            // ISO-8859-1 maps each byte to one char, so markup written in ASCII-compatible
            // encodings decodes into tags the tokenizer can match.
            InputStreamReader reader = new InputStreamReader(new ByteArrayInputStream(bytes), "iso-8859-1");
            try {
                parser.parse(reader, this);
            }
            catch(Exception e1) { }
            if(charset == null) {
                reader = new InputStreamReader(new ByteArrayInputStream(bytes), "utf-16");
                try {
                    parser.parse(reader, this);
                }
                catch(Exception e1) { }
                if(charset == null) {
                    charset = CharCodes.getDefaultEncoding();
                }
            }
        }
        catch(Exception e) {
            charset = CharCodes.getDefaultEncoding();
        }
        return charset;
    }

    public boolean handleStartTag(String tagName, List attributes) {
        if(parser.getPosition() > MAX_DEPTH) {
            // give up once the parser has moved past the start of the document
            throw new StopParsingException();
        }

        if(tagName.equalsIgnoreCase("meta") && attributes != null) {

            String charsetToken = "charset";
            // status becomes 1 once http-equiv="Content-Type" has been seen
            int status = 0;
            Attribute att;
            int idx = -1;
            for (int i = 0; i < attributes.size(); i++) {
                att = (Attribute)attributes.get(i);
                if(att.getName().equalsIgnoreCase("http-equiv")
                        && att.getValue().equalsIgnoreCase("Content-Type")) {
                    // The http-equiv attribute must come before content in the list, because
                    // content is only checked once status is 1.
                    status = 1;
                }
                else if(status == 1 && att.getName().equalsIgnoreCase("content")) {
                    // For content "text/html; Charset=UTF-8" the value is lowercased, "charset" is
                    // found, then the "=" after it, leaving "utf-8" as the result.
                    String test = att.getValue().toLowerCase();
                    idx = test.indexOf(charsetToken);
                    if(idx > -1) {
                        idx = test.indexOf("=", idx + charsetToken.length());
                        charset = test.substring(idx + 1);
                        throw new CharsetFoundException();
                    }
                }
            }
        }
        return false;
    }

    public void handleText(String text) { }

    public boolean handleEndTag(String tagName) {
        if(tagName.equalsIgnoreCase("head")) {
            throw new StopParsingException();
       }
        return false;
    }

    public void handleRawText(String text) { }

    public void handleComment(String text) { }

    public void applyAttributes(List attributes) { }

    public String getTagName() {
        return null;
    }

    /**
     * Shared instance behind detect.
     */
    private static HtmlCharsetDetector INSTANCE = new HtmlCharsetDetector();
}
