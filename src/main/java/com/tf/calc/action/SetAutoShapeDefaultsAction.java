/*
 * Takes the first shape of the active window's drawing and passes it, together with the drawing
 * host's document, to ImageInserter.setAutoShapeDefaults. It returns without effect when no view
 * is active or when the drawing holds no shapes. Its text, short description and icon path are all
 * null.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.drawing.DrawingHost;
import com.tf.drawing.DrawingShape;
import com.tf.drawing.ImageInserter;
import com.tf.drawing.ShapeList;

import java.awt.event.ActionEvent;

public class SetAutoShapeDefaultsAction extends AbstractCalcAction {

    public static final String actionName = "SetAutoShapeDefaultsAction"; //$NON-NLS-1$
    public static final SetAutoShapeDefaultsAction INSTANCE =
        new SetAutoShapeDefaultsAction(new ActionBinding[] {
            CalcViewCopyAction.INSTANCE,
            CalcViewPasteAction.INSTANCE
        });

    public SetAutoShapeDefaultsAction(ActionBinding[] bindings) {
        super(actionName, bindings);
    }


    public void actionPerformed(ActionEvent e) {
        CalcWindow view = (CalcWindow)CalcViewRegistry.getActiveView();
        if (view == null) {
            return;
        }
        
        DrawingHost dh = view.getDocument2();
        ShapeList shapes = dh.getDrawing().getShapes();
        // This guard is needed because getShape(0) is read next; with an empty list there is no
        // shape to take the defaults from.
        if (shapes.size() == 0) {
            return;
        }
        // Only index 0 is used, whatever other shapes the list holds.
        DrawingShape cnxn = shapes.getShape(0);
        
        ImageInserter.setAutoShapeDefaults(dh.getDocument(), cnxn);
    }

    protected String getIconPath() {
        return null;
    }

    protected String getText() {
        return null;
    }

    protected String getShortDescription() {
        return null;
    }

}
