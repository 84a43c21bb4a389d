/*
 * A window listener that moves keyboard focus into the GotoDialog's reference field when that
 * dialog's window first opens.
 */
package com.tf.calc.dlgs;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * 오픈 시 커서 위치 지정
 */
class GotoFocusOnOpenAdapter extends WindowAdapter {
    private final GotoDialog dialog;
    GotoFocusOnOpenAdapter(GotoDialog dialog) {
        this.dialog = dialog;
    }
    public void windowOpened(WindowEvent e) {
        GotoDialog.getReferenceField(dialog).requestFocus();
    }
}
