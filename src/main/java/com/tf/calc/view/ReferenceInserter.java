package com.tf.calc.view;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.view.reference.FormulaHighlighter;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.DialogHost;
import com.tf.ccdoc.RangeList;
import com.tf.xcom.ccutil.StringUtil;
import com.tf.xcom.format.LocaleSymbols;

import javax.swing.text.Caret;
import javax.swing.text.JTextComponent;

/**
 * Manager of references to be inserted in text. It keeps the reference index and the display mode
 * of the reference, so that you can insert consecutive references with the separator or `+'.
 */
public class ReferenceInserter {

  /** Cell editor view of editing cell, used for drawing reference borders. */
  private CalcSheetView sheetView;

  /** Text component of editing cell(s), can be formula editor, cell editor, etc... */
  private JTextComponent textComponent;

  /** Range count of the current range state. */
  private int refIndex;

  /** Absolute mode of the current range state. */
  private boolean absolute;

  /** If true, a reference is appended after `+' instead of replacing the one at the caret. */
  private boolean appendPlus;

  /** Locale symbols supplying the separator character. */
  private static LocaleSymbols formatter = new LocaleSymbols();

  /** Separator put between consecutive references. */
  private static final char operatorChar = formatter.getListSeparator();

  private FormulaHighlighter refHelper;

  /**
   * Text of the last reference written by appendReference; null until then. A defined-name match
   * does not update it.
   */
  private String lastFormula = null;
  /**
   * Set to true by every insertion; cleared only through setRefreshPending.
   */
  private boolean refreshPending = false;

  /**
   * Creates and initializes instance of this.
   *
   * @param sheetView cell editor gui component
   * @param appendPlus if true, references are appended after `+'
   */
  private ReferenceInserter(CalcSheetView sheetView, JTextComponent textComponent,
      boolean appendPlus) {
    this.sheetView = sheetView;
    this.textComponent = textComponent;
    this.appendPlus = appendPlus;
    this.refHelper = this.sheetView.getRefHighlighter();
  }

  public ReferenceInserter(CalcSheetView sheetView, JTextComponent textComponent) {
    this(sheetView, textComponent, false);
  }

  /**
   * Attaches the editor component to edit.
   *
   * @param comp cell editor component
   * @param appendPlus if true, references are appended after `+'
   */
  public final void attach(JTextComponent comp, boolean appendPlus) {
    // comp must not be null, since its caret is shown at once.
    setEditComponent(comp);
    this.appendPlus = appendPlus;
  }

  /** Notifies this manager that the editing component is changed. */
  public final void setEditComponent(JTextComponent jtc) {
    // The previous component's caret is hidden so only the attached component shows one.
    if (textComponent != null) textComponent.getCaret().setVisible(false);

    textComponent = jtc;
    textComponent.getCaret().setVisible(true);
  }

  /**
   * Change range state.
   *
   * @param range new range to be the current
   */
  public final void setRangeState(RangeList range) {
    // A null range resets to absolute mode with index 0, so the next insertion replaces instead of
    // continuing a list.
    if (range == null) {
      absolute = true;
      refIndex = 0;
    } else {
      absolute = range.isAbsolute();
      refIndex = range.getCount();
    }
  }

  public final String getLastFormula() {
    return lastFormula;
  }

  /**
   * Inserts a local reference to the current selection in the edit component.
   *
   * @param start the first sheet index
   * @param end the last sheet index
   */
  public final void insertReference(int start, int end) {
    setRefreshPending(true);
    applyReference(start, end, sheetView.getCurrentSheet());
  }

  /**
   * Inserts a range to the current selection in the edit component.
   *
   * @param range the range for the sheet.
   */
  public final void insertRange(RangeList range) {
    setRefreshPending(true);
    // -1 writes a local reference without a sheet name. A sheet-qualified one is written only when
    // the tab bar reports a changed sheet, with both ends at the active index.
    int start = -1;
    int end = -1;

    if (((SheetTabBar) sheetView.getTabArea()).isSheetChanged()) {
      start = sheetView.getDocument().getActiveSheetIndex();
      end = start;
    }

    applyReference(start, end, range);
  }

  /**
   * Gets editing mode.
   *
   * @return true if in editing mode
   */
  public final boolean isEditingReference() {
    // Throws until a text component is attached.
    if (textComponent == null) {
      throw new IllegalStateException(
          "Text Component is not set. call setEditComponent() first.");
    }
    String str = textComponent.getText();
    if (str.length() == 0) {
      return false;
    }
    if (!StringUtil.matches(str.charAt(0), '=')) {
      return false;
    }

    // Checks the character before the selection start, or the leading '=' when the caret is at 0.
    // So "=" and "=A1+" with the caret at the end both count as editing a reference.
    char cc = str.charAt(Math.max(textComponent.getSelectionStart() - 1, 0));

    return isOperatorChar(cc);
  }

  private void applyReference(int start, int end, RangeList range) {
    sheetView.requestFocus();
    Caret caret = textComponent.getCaret();

    // Dot equal to mark means there is no selection.
    if (caret.getDot() == caret.getMark()) {
      // No selection
      insertAtCaret(start, end, range);
    } else {
      // There are selection
      replaceSelection(start, end, range);
    }
    caret.setVisible(true);
  }

  private boolean isContinuation(RangeList range) {
    // True when the range gained entries since the last state, e.g. refIndex 1 and count 2. The
    // new reference is then appended after the list separator.
    return (range == null) ? false : range.getCount() > refIndex && refIndex > 0;
  }

  /**
   * Inserts into caret
   *
   * @param start the first sheet index
   * @param end the last sheet index
   */
  private void insertAtCaret(int start, int end, RangeList range) {
    StringBuffer buf = new StringBuffer();
    char[] text = textComponent.getText().toCharArray();
    int caret = textComponent.getCaretPosition();
    int caretPoint = 0;
    boolean isCont = isContinuation(range);

    if (appendPlus || isCont) {
      // insert as `append'
      buf.append(text, 0, caret);
      if (isCont) {
        buf.append(operatorChar);
      } else if (appendPlus) {
        buf.append('+');
      }

      appendReference(buf, start, end, range);
      caretPoint = buf.length();
      buf.append(text, caret, text.length - caret);
    } else {
      // Replace the reference before the caret
      int pos;

      // When the count equals refIndex, refIndex becomes 0. The search then starts right at the
      // caret and only the last token is replaced.
      if (range != null && refIndex == range.getCount()) {
        refIndex = 0;
      }
      // pos is the index of the last character kept in front of the reference; pos + 1 characters
      // are copied.
      pos = findTokenStart(text, caret - 1, refIndex, absolute);
      buf.append(text, 0, pos + 1);
      appendReference(buf, start, end, range);
      caretPoint = buf.length();
      buf.append(text, caret, text.length - caret);
    }

    textComponent.setText(buf.toString());
    refHelper.highlightReferences(buf.toString());
    textComponent.setCaretPosition(caretPoint);
  }

  /**
   * Replaces in the selection.
   *
   * @param start the first sheet index
   * @param end the last sheet index
   */
  private void replaceSelection(int start, int end, RangeList range) {
    StringBuffer buf = new StringBuffer();
    char[] text = textComponent.getText().toCharArray();
    int caretPoint = 0;
    // At least 1, so the leading '=' is never replaced.
    int selStart = Math.max(1, textComponent.getSelectionStart());
    int selEnd = textComponent.getSelectionEnd();

    boolean isCont = isContinuation(range);

    if (appendPlus || isCont) {
      // Append to the selection
      buf.append(text, 0, selEnd);
      if (isCont) {
        buf.append(operatorChar);
      } else if (appendPlus) {
        buf.append('+');
      }
      appendReference(buf, start, end, range);
      caretPoint = buf.length();
      buf.append(text, selEnd, text.length - selEnd);
    } else {
      // Usual behavior (just replacing the selection)
      buf.append(text, 0, selStart);
      appendReference(buf, start, end, range);
      caretPoint = buf.length();
      buf.append(text, selEnd, text.length - selEnd);
    }

    textComponent.setText(buf.toString());
    refHelper.highlightReferences(buf.toString());
    textComponent.setCaretPosition(caretPoint);
  }

  /**
   * Appends reference to StringBuffer.
   *
   * @param buf destination
   * @param start start sheet index
   * @param end end sheet index
   * @param range copy of current range
   */
  private void appendReference(StringBuffer buf, int start, int end, RangeList range) {
    CalcDocument doc = (CalcDocument) sheetView.getDocument();

    CcDocumentRowRange rowRange = null;
    if (range != null) {
      rowRange = range.getActiveRange();
      // A single range on one sheet that matches a defined name is written as that name, and the
      // method returns early.
      if (range.getCount() == 1 && start == end) {
        int index;
        if (start == -1) {
          index = doc.findRangeMatch(doc.getActiveSheetIndex(), rowRange);
        } else {
          index = doc.findRangeMatch(start, rowRange);
        }
        if (index != -1) {
          buf.append(doc.getNameEntry(index).getName());
          return;
        }
      }
      // A range covering exactly one merged area is written as its top-left cell.
      SheetDocument sheet = (SheetDocument) doc.getSheet(doc.getActiveSheetIndex());
      // A range equal to the merged region at its top-left cell is written as that one cell. It is
      // cloned first so the range held by the list keeps its bounds.
      if (sheet.getCellStyle(rowRange.getFirstRow(), rowRange.getFirstCol()).isMerged()
          && sheet.getMergedRegions()
              .getRegionAt(rowRange.getFirstRow(), rowRange.getFirstCol()).equals(rowRange)) {
        rowRange = (CcDocumentRowRange) rowRange.clone();
        rowRange.setBounds(rowRange.getFirstRow(), rowRange.getFirstCol(),
            rowRange.getFirstRow(), rowRange.getFirstCol());
      }
    }
    if (start == -1) {
      lastFormula = new String(DialogHost.formatLocalReference(rowRange, false, 0, 0));
      buf.append(lastFormula);
    } else {
      DialogHost refProvider = new DialogHost();
      lastFormula = new String(refProvider.formatSheetReference(doc,
              start, end, rowRange, false, 0, 0, doc.resolveSheetSpan(start, end, null)));
      buf.append(lastFormula);
    }
  }

  /**
   * Walks backwards from index past n - 1 list separators and returns the position before the last
   * one passed. It stops early at any other operator and returns -1 at the start of the text.
   * Quoted sheet names before '!' are jumped over as a whole. ':' is itself an operator, so its
   * empty branch keeps ranges like A1:B2 inside the walk.
   */
  private static int findRefStart(char[] text, int index, int n) {
    if (n <= 1) {
      return index;
    }

    while (index >= 0) {
      char c = text[index];
      if (StringUtil.matches(c, operatorChar)) {
        if (--n == 1) {
          return index - 1;
        }
      } else if (StringUtil.matches(c, '!')) {
        // `!' indicates a reference preceded by a sheet name
        if (StringUtil.matches(text[index - 1], '\'')) {
          index -= 2;
          index = StringUtil.lastIndexOf(text, index, '\'');
        }
      } else if (StringUtil.matches(c, ':')) {
        // Nothing todo...
      } else if (isOperatorChar(c)) {
        return index;
      }

      index -= 1;
    }

    return -1;
  }

  /**
   * Returns the index of the last character kept before the token to replace. For "=A1+B1:C1" with
   * the caret at the end this is 3, keeping "=A1+". In absolute mode it stops at the ':' and
   * returns 6, keeping "=A1+B1:".
   */
  private static int findTokenStart(
      char[] text, int pos, int refIndex, boolean absolute) {
    if ((pos = findRefStart(text, pos, refIndex)) == -1) {
      return -1;
    }

    // Outside absolute mode one ':' is skipped, so that a whole range is replaced.
    int colon = absolute ? 0 : 1;

    int index;
    for (index = pos; index >= 0; index--) {
      char c = text[index];
      if (StringUtil.matches(c, '!')) {
        // `!' indicates a reference preceded by a sheet name
        if (StringUtil.matches(text[index - 1], '\'')) {
          index -= 2;
          index = StringUtil.lastIndexOf(text, index, '\'');
        }
      } else if (isOperatorChar(c)) {
        if (!StringUtil.matches(c, ':')) {
          index += 1;
          break;
        }
        if (colon == 0) {
          index += 1;
          break;
        }
        colon -= 1;
      }
    }

    // A token reaching the start of the text gives -1.
    if (index <= 0) {
      return -1;
    }

    return index - 1;
  }

  /**
   * Gets if the character is related to formula operation.
   *
   * @param c a char
   * @return true if the character is for operation
   */
  public static final boolean isOperatorChar(char c) {
    // Compared after normalization. A space also counts as an operator, and so does the locale
    // list separator in the default branch.
    char normalized = StringUtil.normalize(c);
    switch (normalized) {
      case '(':
      // Operators:
      case '+':
      case '-':
      case '*':
      case '/':
      case '^':
      case '&':
      case '!': // Note: '!' is used for sheet-local reference
      case ':':
      case '=':
      case '<':
      case '>':
      case ' ':
        return true;
      default:
        if (normalized == operatorChar) {
          return true;
        } else {
          return false;
        }
    }
  }

  public boolean getRefreshPending() {
    return refreshPending;
  }

  public void setRefreshPending(boolean refreshPending) {
    this.refreshPending = refreshPending;
  }
}
