/*
 * Detects edits in the function argument editor by comparing its text before and after each key.
 * The text is captured on key press, and on release updateFormulaPrefix runs only if the text
 * changed.
 */
package com.tf.calc.dlgs;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * 함수 파라미터의 KeyListener
 */
class TextEditKeyListener implements KeyListener {
    private final FunctionArgumentsDialog owner;
    TextEditKeyListener(FunctionArgumentsDialog function) {
        owner = function;
    }
   
    /**
     * 텍스트에 변동이 있을 경우에 갱신해 준다.
     */
    private String lastText;
    public void keyPressed(KeyEvent e) {
        lastText = owner.currentEditorText();
    }
    public void keyReleased(KeyEvent e) {
        // lastText stays null until the first key press. Keys such as arrows or Shift leave the
        // text equal, so they trigger no update.
        if (lastText != null && !lastText.equals(owner.currentEditorText())) {
            owner.updateFormulaPrefix();
        }
    }
    public void keyTyped(KeyEvent e) {
    }
}
