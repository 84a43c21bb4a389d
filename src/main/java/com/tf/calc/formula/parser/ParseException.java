/*
 * Parse-failure exception that holds either a plain message or, when built from a token, the
 * current token, the expected kind sequences and an image table indexed by kind. In the token
 * case, getMessage builds its text on each call from two parts: the tokens that follow the current
 * one, and each expected sequence shown by image. escapeString turns token text into printable
 * form for that message.
 */
package com.tf.calc.formula.parser;

public class ParseException extends Exception {
 /**
  * True only when the token-based constructor was used; getMessage checks it to choose the plain
  * or the generated message.
  */
 protected boolean specified;
  public Token currentToken;
  public int[][] expectedTokenSequences;
  public String[] tokenImages;
  protected String lineSeparator = System.getProperty("line.separator", "\n");

  public ParseException() {
     specified=false;
  }

  public ParseException(String message) {
     super(message);
     specified=false;
  }

  public ParseException(Token currentToken, int[][] expectedTokenSequences, String[] tokenImages) {
     super("");
     specified = true;
     this.currentToken = currentToken;
     this.expectedTokenSequences = expectedTokenSequences;
     this.tokenImages = tokenImages;
  }

  public String getMessage() {

     if (!specified) {
        return super.getMessage();
     }

       /*
        * Generate a new exception message based on the last token.
        */

     String expected = "";
     // Ends as the length of the longest expected sequence, which limits how many encountered
     // tokens are printed after the current one.
     int maxSize = 0;
     for (int i = 0; i < expectedTokenSequences.length; i++) {
        if (maxSize < expectedTokenSequences[i].length) {
           maxSize = expectedTokenSequences[i].length;
        }
        for (int j = 0; j < expectedTokenSequences[i].length; j++) {
           expected += tokenImages[expectedTokenSequences[i][j]] + " ";
        }
        // A sequence whose last kind is not 0 (EOF) gets "..." to show that input could continue
        // past it.
        if (expectedTokenSequences[i][expectedTokenSequences[i].length - 1] != 0) {
           expected += "...";
        }
        expected += lineSeparator + "    ";
     }
     String retval = "Encountered \"";
     Token tok = currentToken.next;
     for (int i = 0; i < maxSize; i++) {
        if (i != 0) retval += " ";
        // Printing stops at the EOF token, showing image 0 rather than the token's own text.
        if (tok.kind == 0) {
           retval += tokenImages[0]+", kind=" + tok.kind;
           break;
        }
        retval += escapeString(tok.image)+", kind=" + tok.kind;
        tok = tok.next;
     }
     retval += "."+ lineSeparator;
     if (expectedTokenSequences.length == 1) {
        retval += "Was expecting:" + lineSeparator + "    ";
     } else {
        retval += "Was expecting one of:" + lineSeparator + "    ";
     }
     retval += expected;
    retval += "currToken=" + currentToken.image + ", kind=" + currentToken.kind;
     return retval;
  }
/**
   * Used to convert raw characters to their escaped version
   * when these throwable representing this parse error are printed.
   */
  protected String escapeString(String str) {
    StringBuffer retval = new StringBuffer();

    for (int i = 0; i < str.length(); i++)
       switch (str.charAt(i))
       {
          // NUL characters are dropped from the output entirely.
          case 0 :
             break;
          case '\b':
             retval.append("\\b");
             break;
          case '\t':
             retval.append("\\t");
             break;
          case '\n':
             retval.append("\\n");
             break;
          case '\f':
             retval.append("\\f");
             break;
          case '\r':
             retval.append("\\r");
             break;
          case '\"':
             retval.append("\\\"");
             break;
          case '\'':
             retval.append("\\\'");
             break;
          case '\\':
             retval.append("\\\\");
             break;
          default:
             if ((str.charAt(i) < 0x20) || (str.charAt(i) > 0x7e)) {
                   String s = "0000" + Integer.toString(str.charAt(i), 16);
                   retval.append("\\u" + s.substring(s.length() - 4, s.length()));
             } else {
           retval.append(str.charAt(i));
             }
             continue;
       }
    return retval.toString();
  }
}
