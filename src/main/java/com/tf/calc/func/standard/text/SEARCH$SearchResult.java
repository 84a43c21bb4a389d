package com.tf.calc.func.standard.text;

public class SEARCH$SearchResult
{
  public int position;
  public int matchLength;

  /**
   * -1 in both fields means no match. searchWithResult resets them before each search.
   */
  public void reset()
  {
    this.position = -1;
    this.matchLength = -1;
  }
}
