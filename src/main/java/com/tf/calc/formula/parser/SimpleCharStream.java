package com.tf.calc.formula.parser;

import java.io.IOException;

public class SimpleCharStream implements CharStream
{
  public int bufferPosition=-1, bufferSize;
  int tokenStart;

  public char[] buffer;

  private int backupCount=0;

  public SimpleCharStream() {
    buffer = new char[0];
    bufferSize = 0;
  }
  
  /**
   * The buffer is reused and only grows. A '\r' is appended as a terminator: "abc" becomes "abc\r"
   * with bufferSize 4.
   */
  public final void reInit(String inString){
    int inStringLen = inString.length() + 1;
    int marginLen = buffer.length - inStringLen;
    
    if(marginLen < 0){
        // Expand array
        buffer = new char[buffer.length - marginLen];
    }
    
    inString.getChars(0, inStringLen - 1, buffer, 0);
    buffer[inStringLen - 1] = '\r';
    
    bufferSize = inStringLen;
    backupCount = 0;
    tokenStart = 0;
    bufferPosition = -1;
  }
  
  /**
   * Returns an array of characters that make up the suffix of length 'len' for
   * the currently matched token.
   */
  public char[] getSuffix(int len)
  {
    char[] ret = new char[len];
    // If the token wraps past the end of the buffer, the suffix is built from the tail and then
    // the head.
    if (bufferPosition + 1 >= len)
      System.arraycopy(buffer, bufferPosition - len + 1, ret, 0, len);
    else
    {
      System.arraycopy(buffer, bufferSize - (len - bufferPosition - 1), ret, 0,
                       len - bufferPosition - 1);
      System.arraycopy(buffer, 0, ret, len - bufferPosition - 1, bufferPosition + 1);
    }
    return ret;
  }

  /**
   * Going back past 0 wraps to the end: from position 0, a backup of 1 gives bufferSize - 1.
   */
  public void backup(int amount) {
    backupCount += amount;
    if ((bufferPosition -= amount) < 0)
      bufferPosition += bufferSize;
  }

  /**
   * Reads the next character and marks it as the start of a new token.
   */
  public char beginToken() throws IOException
  {
    tokenStart = -1;
    char ret = readChar();
    tokenStart = bufferPosition;
    return ret;
  }

  public char readChar() throws IOException
  {
    // Characters that were backed up are read again with wrap-around. New reads do not wrap, so
    // the lexer must stop at the '\r' terminator.
    if (backupCount > 0) {
      backupCount--;
      if (++bufferPosition == bufferSize)
       bufferPosition = 0;
      return buffer[bufferPosition];
    }

    return buffer[++bufferPosition];
  }

  /**
   * Column tracking is not supported; always returns -1.
   */
  public int getEndColumn()
  {
    return -1;
  }

  /**
   * Line tracking is not supported; always returns -1.
   */
  public int getEndLine() {return -1;}

  /**
   * Column tracking is not supported; always returns -1.
   */
  public int getBeginColumn()
  {
    return -1;
  }

  /**
   * Line tracking is not supported; always returns -1.
   */
  public int getBeginLine() {return -1;}

  /**
   * Returns a string made up of characters from the marked token beginning
   * to the current buffer position.
   */
  public String getImage()
  {
    // A token that wraps around is built by joining the tail and the head of the buffer.
    if (bufferPosition >= tokenStart)
      return new String(buffer, tokenStart, bufferPosition - tokenStart + 1);
    else
      return new String(buffer, tokenStart, bufferSize - tokenStart) +
                            new String(buffer, 0, bufferPosition + 1);
  }
  
  /**
   * Returns 0, unlike the line and column getters above, which return -1.
   */
  public int getColumn(){
    return 0;
  }
  
  public int getPosition(){
    return bufferPosition;
  }
  
  public void done()
  {
  }

}
