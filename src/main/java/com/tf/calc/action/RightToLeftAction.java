/*
 * Sets a right-to-left text direction on a cell of the active calc window. It reads the format of
 * the cell at the selection's row and column, works on a clone of that format, sets its direction
 * flags, and applies it through a CalcEditEdit that is then committed. Nothing happens when no
 * calc window is active. The action has no icon, label or accelerator.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calcedit.edit.CalcEditEdit;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.xcom.ccformat.format.CcFormatCellFormat;

import java.awt.event.ActionEvent;

/**
 * Action for calc:rightToLeft.
 */
public class RightToLeftAction extends AbstractCalcAction{

    public static final String className = "RightToLeftAction";
    public static final RightToLeftAction instance = new RightToLeftAction(new ActionBinding[]{CalcViewCopyAction.instance, CalcViewPasteAction.instance});

    public RightToLeftAction(ActionBinding[] ab){
        super(className, ab);
    }

    /** {@inheritDoc} */
    public void actionPerformed(ActionEvent e) {
        
        CalcWindow calcWindow = (CalcWindow) CalcViewRegistry.getActiveFrame();
        if (calcWindow != null) {
            // The edit is built on the same document object that supplies the selection and the
            // cell format.
            CalcEditEdit edit = new CalcEditEdit(calcWindow.getDocument2());

            // Only the selection's row and column are read to choose the format source, not the
            // whole selected range.
            int activeRow = calcWindow.getDocument2().getSelection().getRow();
            int activeCol = calcWindow.getDocument2().getSelection().getColumn();

            CcFormatCellFormat newCellFormat = calcWindow.getDocument2().getCellFormat(activeRow,
                                                                                                         activeCol);
            // The direction flags are changed on the object returned by clone(), and that object
            // is what gets passed to applyFormat.
            newCellFormat = (CcFormatCellFormat) newCellFormat.clone();
            // right-to-left text direction flag
            newCellFormat.setDirectionFlags(268435456);

            edit.applyFormat(newCellFormat, false, false, false, false);
            // commit() finishes the edit after the format has been applied.
            edit.commit();
            edit = null;
        }
    }

    /** {@inheritDoc} */
    protected String getIconPath() {
        return null;
    }

    /** {@inheritDoc} */
    protected String getLabel() {
        return null;
    }

    /** {@inheritDoc} */
    protected String getAcceleratorText() {
        return null;
    }
}
