/*
 * Watches key and input-method events on text components and starts auto-correction of the text
 * before the caret. A typed separator, or input-method text that begins with one, ends any pending
 * composition and queues a correction task on the event thread. Enter runs the correction at once
 * on key press. getInstance hands out one shared instance, which keeps no state for any component.
 */
package com.tf.calc.control;

import java.awt.event.InputMethodEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.AttributedCharacterIterator;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

public class AutoCorrectListener
  implements InputMethodListener, KeyListener
{
  private static AutoCorrectListener instance = null;

  /**
   * The instance is created on the first call and reused after that.
   */
  public static AutoCorrectListener getInstance() {
    if (instance == null) {
      instance = new AutoCorrectListener();
    }
    return instance;
  }

  private AutoCorrectListener()
  {
  }

  public void inputMethodTextChanged(InputMethodEvent e) {
    AutoCorrector ac = AutoCorrector.getInstance();
    JTextComponent tc = (JTextComponent)e.getSource();
    AttributedCharacterIterator text = e.getText();

    if (text != null) {
      if ((ac.isAutoCorrectEnabled()) && (ac.isSeparator(text.first())))
      {
        tc.getInputContext().endComposition();
        // The task is deferred so the separator is already in the document when it runs.
        // correctComponent stops when the last character before the caret is not a separator.
        SwingUtilities.invokeLater(new InputMethodCorrectTask(this, ac, tc));
      }
    }
  }

  public void caretPositionChanged(InputMethodEvent inputmethodevent)
  {
  }

  public void keyPressed(KeyEvent keyevent) {
    AutoCorrector ac = AutoCorrector.getInstance();

    // On key press the newline is not inserted yet, so the line being ended
    // is corrected immediately.
    if ((keyevent.getKeyCode() == KeyEvent.VK_ENTER) && (ac.isAutoCorrectEnabled()))
      ac.correctAtCaretWithFlags((JTextComponent)keyevent.getSource(), false, true);
  }

  public void keyReleased(KeyEvent keyevent)
  {
  }

  public void keyTyped(KeyEvent keyevent)
  {
    AutoCorrector ac = AutoCorrector.getInstance();
    JTextComponent tc = (JTextComponent)keyevent.getSource();

    // No enabled check is made here, because correctComponent does nothing while auto-correct is
    // disabled.
    if (ac.isSeparator(keyevent.getKeyChar())) {
      tc.getInputContext().endComposition();
      SwingUtilities.invokeLater(new KeyTypedCorrectTask(this, ac, tc));
    }
  }
}
