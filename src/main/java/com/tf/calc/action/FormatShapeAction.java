/*
 * Opens the color dialog on the active frame's main CalcDocumentView; the icon and tooltip are
 * looked up from the drawing action utilities under the FORMATOBJECT identifier.
 */
package com.tf.calc.action;

import com.tf.calc.CalcDocumentView;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.drawing.action.DrawingActionUtil;

import java.awt.event.ActionEvent;

public class FormatShapeAction extends AbstractCalcAction {

    public static final String ACTION_ID = "FORMATOBJECT";

    public static final FormatShapeAction INSTANCE = new FormatShapeAction(new ActionBinding[] {
            CalcViewCopyAction.INSTANCE, CalcViewPasteAction.INSTANCE });

    protected FormatShapeAction(ActionBinding[] bindings) {
        super(ACTION_ID, bindings);
    }

    protected String getIconPath() {
        return DrawingActionUtil.getIconPath(ACTION_ID);
    }

    /**
     * No long description is supplied for this action.
     */
    protected String getDescription() {
        return null;
    }

    protected String getToolTip() {
        return DrawingActionUtil.getToolTip(ACTION_ID);
    }
    
    public void actionPerformed(ActionEvent evt) {
        // The event's parameter string is written to standard error on every invocation.
        System.err.println(evt.paramString());
        // Assumes an active frame whose main bean is a CalcDocumentView; the cast fails otherwise.
        CalcDocumentView calcOcx = (CalcDocumentView)CalcViewRegistry.getActiveFrame().getMainBean();
        calcOcx.setColorDialogVisible(true);
        
    }//end actionPerformed()

}
