/*
 * A task that AutoCorrectListener queues after input-method text starting with a separator. When
 * run, it corrects the stored component's text before its caret.
 */
package com.tf.calc.control;

import javax.swing.text.JTextComponent;

class InputMethodCorrectTask
  implements Runnable
{
  private final AutoCorrector corrector;
  private final JTextComponent component;
  private final AutoCorrectListener listener;

  InputMethodCorrectTask(AutoCorrectListener listener, AutoCorrector corrector, JTextComponent component)
  {
    this.listener = listener;
    this.corrector = corrector;
    this.component = component;
  }

  public void run() {
    corrector.correctAtCaret(component);
  }
}
