/*
 * Finds the 1-based position of a wildcard pattern in text, ignoring ASCII case. compute checks
 * the start position and calls search. search delegates to searchWithResult, which tries each
 * start index in turn and walks the pattern and text together. When the caller passes a
 * SearchResult, searchWithResult also fills in where the match starts and ends.
 */
package com.tf.calc.func.standard.text;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.func.AbstractFunction;
import com.tf.ccformula.ErrorValue;
import com.tf.xcom.ccutil.StringUtil;

public class SEARCH extends AbstractFunction
{
  public SEARCH()
  {
    this.defaultParamType = 1;

    setFunctionId((byte)19);
    setTableIndex((byte)15);
  }

  public Object getDefaultValue(int idx) {
    if (idx == 2) {
      return AbstractFunction.ZERO_DOUBLE;
    }
    return "";
  }

  public int[] getParamClasses()
  {
    return new int[] { 1, 1, 1 };
  }

  public int getArity() {
    return 1;
  }

  public boolean isVolatile() {
    return true;
  }

  protected final Object compute(CalcDocument document, Object[] params, int sheetIndex, int row, int column)
  {
    String findStr = (String)params[0];
    String str = (String)params[1];
    int startCharPosition = 1;
    if (params.length == 3) startCharPosition = roundToInt((Number)params[2]);

    // Positions below 1 or past the end of str give error 2, so searching empty text always fails
    // here.
    if ((startCharPosition < 1) || (startCharPosition > str.length())) {
      return new ErrorValue((byte)2);
    }
    int pos = search(findStr, str, startCharPosition);
    if (pos == -1) return new ErrorValue((byte)2);
    return new Double(pos);
  }

  /**
   * Returns the 1-based match position, or -1 when there is no match.
   */
  public static final int search(String pattern, String str, int pos)
  {
    return searchWithResult(null, pattern, str, pos);
  }

  // Case-insensitive match where '?' is any character, '*' any run and '~' escapes the next character.
  public static final int searchWithResult(SearchResult result, String pattern, String str, int pos)
  {
    // result is reset first, so after a failed search both of its fields read -1.
    char[] pat = pattern.toCharArray();
    char[] strArry = str.toCharArray();

    if (result != null) {
      result.reset();
    }
    // Each start index from pos - 1 onward is tried in turn. The first start at which the pattern
    // is used up wins.
    for (int start = pos - 1; start < strArry.length; start++) {
      int j = 0;
      int i = start;
      while ((j < pat.length) && (i < strArry.length)) {
        if (pat[j] == '?') {
          j++;
          i++;
          continue;
        }
        // '~' requires the next pattern character to equal the text character exactly, with case
        // counting. A '~' at the end of the pattern makes pat[j + 1] throw, and the catch then
        // skips the '~' alone.
        if (pat[j] == '~') {
          try {
            if (pat[(j + 1)] == strArry[i]) {
              j += 2;
              i++;
              continue;
            }
          }
          catch (Exception ex) {
            j++;
            continue;
          }
          break;
        }
        if (pat[j] == '*') {
          // The index skipChar returns becomes the next pattern index. Reaching pat.length means
          // the pattern ended in '*', which matches the rest of the text.
          j = StringUtil.skipChar(pat, j + 1, '*');
          if (j == pat.length) {
            if (result != null) {
              result.position = (start + 1);
              result.matchLength = strArry.length;
            }
            return start + 1;
          }
          if (pat[j] == '?') {
            j++;
            i++;
            continue;
          }
          if (pat[j] != '~') {
            // After '*', str is scanned to the first case-insensitive occurrence of the next
            // pattern character. Only that occurrence is tried.
            while (!charsEqualIgnoreCase(strArry[i], pat[j])) {
              i++; if (i == strArry.length) {
                break;
              }
            }
            continue;
          }
          try {
            if (pat[(j + 1)] == strArry[i]) {
              j += 2;
              i++;
              continue;
            }
          }
          catch (Exception ex) {
            j++;
            continue;
          }
        }
        else if (charsEqualIgnoreCase(pat[j], strArry[i])) {
          i++;
          j++;
          continue;
        }
        break;
      }
      // A match needs the pattern to be used up, apart from trailing '*'s. Running out of text
      // first is enough. Example: "ab" in "xAbc" fails at start 0 and succeeds at start 1, which
      // returns 2.
      int patEnd = StringUtil.skipChar(pat, j, '*');
      if (pat.length == patEnd) {
        if (result != null) {
          result.position = (start + 1);
          // matchLength holds an end index into str: i when the pattern ended exactly, or the text
          // length when trailing '*'s were skipped.
          if (patEnd != j)
            result.matchLength = strArry.length;
          else {
            result.matchLength = i;
          }
        }
        return start + 1;
      }
    }

    return -1;
  }

  /**
   * Only a–z are folded, by subtracting 32 (for example 'a', 97, becomes 'A', 65). Other letters
   * must match exactly.
   */
  private static boolean charsEqualIgnoreCase(char c1, char c2)
  {
    if ((c1 >= 'a') && (c1 <= 'z')) c1 = (char)(c1 - ' ');
    if ((c2 >= 'a') && (c2 <= 'z')) c2 = (char)(c2 - ' ');
    if (c1 == c2) return true;
    return false;
  }

  /**
   * Holds the outcome of a searchWithResult call. Both fields are -1 after reset, and they keep
   * that value when no match is found.
   */
  public static class SearchResult
  {
    public int position;
    public int matchLength;

    public void reset()
    {
      this.position = -1;
      this.matchLength = -1;
    }
  }
}
