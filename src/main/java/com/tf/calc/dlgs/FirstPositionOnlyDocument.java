/*
 * A plain text document that accepts insertions only at offset 0, so typed or pasted text can only
 * be put in front of the existing text.
 */
package com.tf.calc.dlgs;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * 첫번째 위치에만 입력을 허용하는 EditorDocument
 */
class FirstPositionOnlyDocument extends PlainDocument {
    private final InternationalOptionsPanel owner;
    FirstPositionOnlyDocument(InternationalOptionsPanel owner) {
        this.owner = owner;
    }
    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
        // An insert at offset 3, for example, returns here with no change and no exception.
        if (offs > 0)
            return;
        
        super.insertString(offs, str, a);
    }
    
}
