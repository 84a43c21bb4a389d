/*
 * Wraps an object's string and shortens it on display. Text longer than the limit shows as its
 * first limit minus 3 characters plus "...".
 */
package com.tf.calc.control;

class TruncatedText
{
  private String text;
  private int maxLength;

  public TruncatedText(Object obj, int l)
  {
    this.text = obj.toString();
    this.maxLength = l;
  }

  public String toString()
  {
    if (this.text == null) {
      return "";
    }
    // Example: with limit 10, "Quarterly report" becomes "Quarter...", exactly 10 characters.
    if (this.text.length() <= this.maxLength) {
      return this.text;
    }

    String truncatedDocumentName = this.text.substring(0, this.maxLength - 3);

    return truncatedDocumentName + "...";
  }

  public String getText()
  {
    return this.text;
  }
}
