/*
 * Keeps the dialog in step with its text by calling commitEdit after each insertion or removal;
 * attribute-only changes are ignored.
 */
package com.tf.calc.dlgs;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * 텍스트 입력 대화상자와 입력 행 동기화
 */
class FunctionArgumentsDocumentListener implements DocumentListener {
    private final FunctionArgumentsDialog owner;
    /**
     * The constructor is private, so instances can only be created from inside this class.
     */
    private FunctionArgumentsDocumentListener(FunctionArgumentsDialog owner) {
        this.owner = owner;
    }
    public void changedUpdate(DocumentEvent e) {
    }
    public void insertUpdate(DocumentEvent e) {
        owner.commitEdit();
    }
    public void removeUpdate(DocumentEvent e) {
        owner.commitEdit();
    }
    
}
