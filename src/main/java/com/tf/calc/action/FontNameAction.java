/*
 * Applies the font family chosen in a toolbar combo box. actionPerformed reads the name from the
 * event's TFComboBox and picks one target. While editing, the target is the cell editor's text.
 * When the sheet view has focus, it is the first selected shape's text or, with no shape selected,
 * the selected cells. Otherwise it is the focused text component. Cell changes are recorded as one
 * undo edit, shape changes are bracketed by beginUpdate and endUpdate of the view's undo support,
 * and focus returns to the component that had it.
 */
package com.tf.calc.action;

import com.tf.calc.doc.SheetDocument;
import com.tf.calc.CalcWindow;
import com.tf.calc.ui.UiResources;
import com.tf.calc.undo.SelectionCompoundEdit;
import com.tf.calc.view.CellEditorView;
import com.tf.calcedit.control.TextStyleControl;
import com.tf.calcedit.view.CalcEditBookView;
import com.tf.calcview.control.text.CharAttributeUtil;
import com.tf.calcview.control.text.CaretTextComponent;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewFontAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.util.CalcPropertyEvent;
import com.tf.calcview.util.ViewUtils;
import com.tf.common.control.TFComboBox;
import com.tf.drawing.IShapeList;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.text.SimpleAttributeSet;

public class FontNameAction extends AbstractCalcAction {

    public static final String ACTION_NAME = "FontNameAction";

    public static final FontNameAction INSTANCE = new FontNameAction(
            new ActionBinding[] { CalcViewCopyAction.INSTANCE,
                                  CalcViewPasteAction.INSTANCE,
                                  CalcViewFontAction.INSTANCE,
                                  CalcViewSelectAllAction.INSTANCE });

    public FontNameAction(ActionBinding[] bindings) {
        super(ACTION_NAME, bindings);
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        CalcWindow clientWindow = (CalcWindow)CalcViewRegistry.getActiveWindow();
        // The focused component is read before anything changes, and this same component gets
        // focus back at the end.
        JComponent comp = CharAttributeUtil.getFocusedComponent();

        // get selected font
        String fontName = (String)((TFComboBox)evt.getSource()).getSelectedItem();

        CalcEditBookView view = (CalcEditBookView) clientWindow.getBookView();
        // handle text
        if (view.isEditing()) {
            SimpleAttributeSet attrSet = new SimpleAttributeSet();
            CharAttributeUtil.setFontName(attrSet, fontName);

            TextStyleControl.applyAttributes(attrSet);
        }
        // handle selected shapes or cells
        else if (comp == view) {
            SheetDocument doc =
                clientWindow.getDocument2();
            IShapeList shapeList = doc.getSelectedShapes();
            if (shapeList.size() > 0) {
                // beginUpdate and endUpdate bracket both the shape's font change and the commit
                // request sent to the property listener.
                view.getUndoSupport().beginUpdate();
                // Only the first selected shape is changed, even when several are selected.
                ViewUtils.getTextAttributes(shapeList.getFirst(), view.getCurrentView()).setFontName(fontName);
                CalcPropertyEvent greenFlagChanged =
                    new CalcPropertyEvent(
                        this,
                        "shapeTextCommitRequest",
                        null,
                        null);
                view.getPropertyListener().propertyChange(greenFlagChanged);
                view.getUndoSupport().endUpdate();
            } else {

                // The steps run in this order: save before, end, apply, refresh the view, save
                // after, post. Undo thus restores the cell state captured before applyFontName.
                SelectionCompoundEdit undo = clientWindow.getUndoManager("Font Name");
                undo.saveBefore();
                undo.end();
                doc.applyFontName(fontName);
                // The view is updated and the selection repainted before saveAfter, so the after state is
                // taken once the view shows the new font.
                CellEditorView cellEditorView = (CellEditorView) clientWindow.getBookView().getCurrentView();
                cellEditorView.updateView();
                cellEditorView.repaintSelection();
                undo.saveAfter();
                view.getUndoSupport().postEdit(undo);
                view.repaint();
            }
        } else {
            // Any other focused component is cast to CaretTextComponent and receives only the
            // font-name attribute.
            CaretTextComponent caret = (CaretTextComponent)comp;
            SimpleAttributeSet attrSet = new SimpleAttributeSet();
            CharAttributeUtil.setFontName(attrSet, fontName);
            caret.setCharacterAttributes(attrSet, false);
        }
        comp.requestFocus();
    }

    @Override
    protected String getIconPath() {
        return null;
    }

    @Override
    protected String getCommandText() {
        return UiResources.getLongDescription(105);
    }

    @Override
    protected String getToolTipText() {
        return UiResources.getFormattingToolTip(0);
    }
}
