/*
 * Replaces the end of the current line before the caret with what AutoCorrectManager returns for
 * it. The three public correct methods feed correctComponent, and each differs only in its two
 * flags. The component reads at most 32 characters behind the caret and cuts them to the text
 * after the last newline. It then swaps in the corrected text as a selection replacement, and this
 * replacement is posted to the current sheet view's undo support as a single edit.
 */
package com.tf.calc.control;

import com.tf.calc.view.CalcSheetView;
import com.tf.calcedit.control.TextReplaceEdit;
import com.tf.calcview.CalcViewRegistry;
import com.tf.common.debug.DebugFlags;
import com.tf.xcom.autocorrect.AutoCorrectManager;

import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;

public class AutoCorrector {
  private static AutoCorrector instance = null;

  public static AutoCorrector getInstance() {
    if (instance == null) {
      instance = new AutoCorrector();
    }
    return instance;
  }

  private AutoCorrector()
  {
  }

  public void correctAtCaret(JTextComponent textComponent)
  {
    correctComponent(textComponent, false, false);
  }

  public void correctAtCaretWithFlag(JTextComponent textComponent, boolean newLineOnly)
  {
    correctComponent(textComponent, newLineOnly, false);
  }

  public void correctAtCaretWithFlags(JTextComponent textComponent, boolean newLineOnly, boolean lineFeed)
  {
    correctComponent(textComponent, newLineOnly, lineFeed);
  }

  public boolean isAutoCorrectEnabled()
  {
    return AutoCorrectManager.getInstance().isEnabled();
  }

  /**
   * Holds the same separator set that correctComponent uses. A character counts as a separator
   * when it appears anywhere in that string.
   */
  public boolean isSeparator(char c) {
    final String separator = " \t\n\r`~!@#$%^&*()-_=+\\|[{}];:'\"<>" +
            ",./?\u00a9\u00ae\u2122";

    return separator.indexOf(c) > -1;
  }

  /**
   * noRecurse carries the lineFeed argument, and it is also forced to true when the text read ends
   * with a newline. Example: the caret is at 8 after "abc teh ". Then startPos is 0, the last
   * character is a space, and no newline is present, so "abc teh " is passed on with false.
   */
  private final void correctComponent(JTextComponent textComponent, boolean newLineOnly, boolean noRecurse)
  {
    if (textComponent == null) {
      return;
    }

    if (AutoCorrectManager.getInstance().isEnabled()) {
      final String separator = " \t\n\r`~!@#$%^&*()-_=+\\|[{}];:'\"<>" +
              ",./?\u00a9\u00ae\u2122";
      final int dot = textComponent.getCaret().getDot();

      // Only this window is examined. With the caret at 100 the text read is 68 to 100; with the
      // caret at 10, startPos clamps to 0 and 10 characters are read.
      final int LOOK_BEHIND_COUNT = 32;
      int startPos = dot - LOOK_BEHIND_COUNT;

      if (startPos < 0)
        startPos = 0;

      String current = "";

      try
      {
        current = textComponent.getDocument().getText(startPos, dot - startPos);
      } catch (BadLocationException e) {
        // On failure current stays "", so correctText returns null and nothing is replaced.
        if (DebugFlags.enabled) {
          e.printStackTrace();
        }
      }

      // Unless a flag is set, correction happens only right after a separator. Enter passes
      // lineFeed true, so it skips this check.
      if ((!noRecurse) && (!newLineOnly)) {
        if (current.length() > 0) {
          if (separator.indexOf(current.charAt(current.length() - 1)) < 0)
            return;
        }
      }
      int newline = current.lastIndexOf("\n");

      if (newline > -1)
      {
        // Suppose the text ends in a newline, as in "foo\nbar\n". The newline is dropped, the
        // earlier one is found at 3, and startPos moves 4, so the finished line "bar" is corrected
        // with the flag true.
        if (newline == current.length() - 1) {
          noRecurse = true;

          current = current.substring(0, newline);

          newline = current.lastIndexOf("\n");

          if (newline > -1) {
            startPos += newline + 1;
            current = current.substring(newline + 1);
          }

        }
        else
        {
          // If the newline is not last, only the text after it, on the caret's line, is examined.
          startPos += newline + 1;
          current = current.substring(newline + 1);
        }

      }

      String correctedText = correctText(current, noRecurse);

      // Nothing happens when the manager returns null or an unchanged string. This covers empty
      // text.
      if ((correctedText != null) && (!correctedText.equals(current))) {
        TextReplaceEdit edit = new TextReplaceEdit(textComponent);

        textComponent.select(startPos, startPos + current.length());
        textComponent.replaceSelection(correctedText);

        // finish is called after replaceSelection, so the recorded edit covers the replacement.
        // Posting it lets the correction be undone from the sheet view.
        edit.finish();

        ((CalcSheetView)CalcViewRegistry.getCurrent().getBookView()).getUndoSupport().postEdit(edit);
      }
    }
  }

  /**
   * Returns null for null or empty text without asking the manager.
   */
  private String correctText(String text, boolean newLineBefore)
  {
    if ((text == null) || (text.equals(""))) {
      return null;
    }

    return AutoCorrectManager.getInstance().correct(text, newLineBefore);
  }
}
