/*
 * Turns a double click on the component it is attached to into the templates dialog's OK action;
 * single clicks are ignored.
 */
package com.tf.calc.dlgs;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class DoubleClickListener3
        extends MouseAdapter {
    private final TemplatesDlg dialog;

    DoubleClickListener3( TemplatesDlg templatesdlg ){
        super();
        dialog = templatesdlg;
    }

    public void mouseClicked( MouseEvent mouseevent ){
        if( mouseevent.getClickCount() == 2 ){
            dialog.onOk();
        }
    }
}
