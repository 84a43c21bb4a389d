/*
 * Spell-checks the calc window's current cell selection by walking its words with a
 * WordSearchCursor and writing corrections back into cells. showDialog hands the owner frame to
 * InstallManager.checkInstall with this object as listener, and checkSpelling runs the
 * SpellChecker with this object as client. replaceCurrent and replaceAll share the cursor and a
 * pending TextBuffer, and commitReplacement stores that buffer into the current cell and clears
 * it, so edits build up until then.
 */
package com.tf.calc.dlgs;

import com.tf.calc.CalcWindow;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.view.CellEditorView;
import com.tf.ccdoc.CellRange;
import com.tf.ccdoc.RangeList;
import com.tf.xcom.install.InstallListener;
import com.tf.xcom.install.InstallManager;
import com.tf.xcom.nspeller.SpellChecker;
import com.tf.xcom.nspeller.SpellerClient;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class FindReplaceController
  implements InstallListener, SpellerClient {
private CalcWindow calc;

private WordSearchCursor searchState;
private JDialog dialog;
/**
 * Pending edited text of the current cell; null means nothing to commit.
 */
private TextBuffer replacer;

private RangeList document;

public FindReplaceController(CalcWindow curWnd) {

  calc = curWnd;

  document = calc.getDocument2().getSelection();
  calc.getBookView().getCurrentView().repaint();

  // The cursor starts one column left of the first selected cell, e.g. a selection beginning at
  // row 4, column 2 gives a start of (4, 1).
  searchState =
                new WordSearchCursor(calc, document, document.get(0).getFirstRow(), document.get(0)
                    .getFirstColumn() - 1, this);
}

public final void showDialog() {

  JFrame frame;

  if (calc instanceof JFrame) {
    frame = (JFrame) calc;
  } else {
    frame = null;
  }

  InstallManager.checkInstall(this, frame);

  return;
}

public final void checkSpelling() {

  try {

    // InstallManager.busy is a shared static flag, so a second run while one is active exits at
    // once, yet the finally block still disposes the dialog and queues the focus task.
    if (InstallManager.busy) {
      return;
    }
    InstallManager.busy = true;


    SpellChecker.getInstance().check(calc.getContentPane(),
        this);

    // Replacements made during the check reach the sheet only here, after check returns.
    commitReplacement();

    calc.getDocument2().refreshAfterEdit();
    InstallManager.busy = false;

  } catch (Throwable e) {
    // Cleared on failure too, so a thrown error does not block later checks.
    InstallManager.busy = false;
    e.printStackTrace();
  }

  finally {

    if (dialog != null) {
      dialog.dispose();
    }

    SwingUtilities.invokeLater(new FocusBookViewTask(this));
  }
}

public final String nextCandidate() {

  return searchState.nextWord();

}


public final void replaceCurrent(String substring) {
  // The buffer is built from the cursor's text only once, so several replacements in one cell
  // build on each other until commitReplacement.
  if (replacer == null) {
    replacer = new TextBuffer(searchState.getText());
  }
  // Replaces the current word's span, e.g. word "teh" at position 0 replaced by "the" calls
  // replaceRange(0, 3, "the").
  replacer.replaceRange(searchState.getCurrentWordPosition(), searchState.getCurrentWord()
                                                                                      .length(), substring);

}

public final void replaceAll(String value) {
  String lastWord = searchState.getCurrentWord();

  // Replacing a word with itself changes nothing, so only the cursor is reset.
  if (lastWord.equals(value)) {
    resetSearch();
    return;
  }

  // Rescans from the start and replaces every word equal to the word that was current when the
  // call began; a null from nextWord ends the scan.
  resetSearch();
  String word;
  while (null != (word = searchState.nextWord())) {
    if (word.compareTo(lastWord) == 0) {
      replaceCurrent(value);
    }
  }
  // Then walks forward until the spell checker flags a word or the words run out, and resets the
  // cursor once more.
  resetSearch();
  do {
    word = searchState.nextWord();
  } while ( (word != null) && (isMisspelled(word) == false));

  resetSearch();
}


public void onSuggestion(String suggestion) {
}

private boolean isMisspelled(String word) {
  if (word == null) {
    return false;
  }

  return !SpellChecker.getInstance().isCorrect(word);
}

public void applyFind() {

  // Outside a range search the found cell becomes the new selection; inside one the selection is
  // kept and only its active cell moves, with row and column narrowed to short.
  if (searchState.isRangeSearch() == false) {
    calc.getBookView().selectRange(calc.getBookView().getCurrentView(),
                                                                         new CellRange(searchState.getSheet().getSheetIndex(),
                                                                                       searchState.getCurrentRow(), searchState
                                                                           .getCurrentCol()));
  } else {
    document.setActiveCell((short) searchState.getCurrentRow(), (short) searchState.getCurrentCol());


    calc.getBookView().getCurrentView().repaint();
  }
}

public final void resetSearch() {
  // Range searches restart where the constructor started; other searches restart at row 0, column
  // -1.
  if (searchState.isRangeSearch() == false) {
    searchState =
                  new WordSearchCursor(calc, document, 0, -1, this);
  } else {
    searchState =
                  new WordSearchCursor(calc, document, document.get(0).getFirstRow(),
                      document.get(0).getFirstColumn() - 1, this);
  }
}


public final void reportEnd() {
  System.out.println("end");
}


public String getSelectedSuggestion() {
  return null;
}

void commitReplacement() {
  if (replacer == null) {
    return;
  }

  CellEditorView editView = (CellEditorView) calc.getBookView().getCurrentView();
  int row = searchState.getCurrentRow();
  int col = searchState.getCurrentCol();
  SheetDocument sheetModel = searchState.getSheet();

  // The edited text goes through the book's parseCellValue and is stored with the cell's existing
  // style, so formatting is kept.
  sheetModel.insertBlock(row, col, calc.getBook().parseCellValue(replacer.getText()), sheetModel
                                                                                           .getCellStyle(row, col));


  RangeList range = new RangeList(searchState.getCurrentRow(), searchState.getCurrentCol());
  range.setSheetIndex(searchState.getSheet().getSheetIndex());
  searchState.getSheet().getChangeSupport().fireChanged(range);

  calc.getBookView().repaint();
  // Clearing the buffer makes the next replaceCurrent start again from the cell text.
  replacer = null;
}



static CalcWindow getCalc(FindReplaceController controller) {

  return controller.calc;
}

}
