/*
 * Holds a string and applies deletions, insertions and range replacements, building a new string
 * on each edit.
 */
package com.tf.calc.dlgs;

class TextBuffer {

  private String text;
  private int selectionEnd = 0;
  private int caretPosition = 0;

  TextBuffer(String text) {
    this.text = text;
  }

  final String getText() {
    return text;
  }

  final void deleteRange(int offset, int length) {

    String before = text.substring(0, offset);
    String after = text.substring(offset + length);

    text = new StringBuffer().append(before).append(after).toString();
  }

  final void insertText(int offset, String txt) {

    String before = text.substring(0, offset);
    String after = text.substring(offset);

    text = new StringBuffer().append(before).append(txt).append(after).toString();
  }

  final void replaceRange(int offset, int length, String text) {

    // Shifts the offset by the net length change of earlier replacements, kept as caretPosition
    // minus selectionEnd. For example, replacing 3 chars at 2 with "ab" maps a later offset 7 to
    // 6. Here text means the parameter.
    int offsetN = (caretPosition + offset) - selectionEnd;

    deleteRange(offsetN, length);
    insertText(offsetN, text);

    caretPosition = offsetN + text.length();
    selectionEnd = offset + length;
  }
}
