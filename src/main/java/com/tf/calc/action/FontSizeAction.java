/*
 * Applies the font size typed or chosen in a toolbar combo box. actionPerformed returns when the
 * sheet view is missing or hidden, parses the item, and accepts only whole numbers from 1 to 409.
 * Valid sizes go to the editor text while editing. When the sheet view has focus, they go to the
 * first selected shape or to the selected cells. Otherwise they go to the focused text component.
 * A parse failure or any other exception shows the same message as an out-of-range size.
 */
package com.tf.calc.action;

import com.tf.calc.doc.SheetDocument;
import com.tf.calc.CalcWindow;
import com.tf.calc.undo.SelectionCompoundEdit;
import com.tf.calc.view.CalcSheetView;
import com.tf.calc.view.CellEditorView;
import com.tf.calcedit.control.TextStyleControl;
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
import com.tf.calc.ui.UiResources;
import com.tf.common.control.TFComboBox;
import com.tf.common.control.MessageBox;
import com.tf.drawing.IShapeList;
import com.tf.xcom.ccformat.dlgs.FormatDialogResources;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.text.SimpleAttributeSet;

public class FontSizeAction extends AbstractCalcAction {

    public static final String ACTION_NAME = "FontSizeAction";

    public static final FontSizeAction INSTANCE = new FontSizeAction(
            new ActionBinding[] { CalcViewCopyAction.INSTANCE,
                                  CalcViewPasteAction.INSTANCE,
                                  CalcViewFontAction.INSTANCE,
                                  CalcViewSelectAllAction.INSTANCE });

    public FontSizeAction(ActionBinding[] bindings) {
        super(ACTION_NAME, bindings);
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        CalcWindow clientWindow = (CalcWindow)CalcViewRegistry.getActiveWindow();
        TFComboBox comboBox = (TFComboBox)evt.getSource();
        CalcSheetView view =  (CalcSheetView)clientWindow.getBookView();

        if (view == null || !view.isVisible()) {
            return;
        }

        SheetDocument doc = clientWindow.getDocument2();
        try {
            // new Integer throws NumberFormatException for text such as 12.5 or an empty item, and
            // the catch below turns that into the size message.
            int size = new Integer((String)comboBox.getSelectedItem());
            // Both bounds are inclusive: 1 and 409 pass, 0 and 410 are rejected. The editor text
            // is then selected so the user can type over it.
            if (size < 1
                    || size > 409) {
                String arrMes = FormatDialogResources.getMessage(0);
                MessageBox.showMessage((Component)clientWindow, arrMes, clientWindow.getApplicationName(), 2);
                comboBox.getEditor().selectAll();
                return;
            }

            // The same text is parsed again as a short; the range check above keeps it far below
            // the short limit of 32767.
            short value = Short.parseShort((String)comboBox.getSelectedItem());

            // While editing, the size is applied and focus restored, and the method returns before
            // the focused-component branches.
            if(view.isEditing()) {
                SimpleAttributeSet sas = new SimpleAttributeSet();
                CharAttributeUtil.setFontSize(sas, value);
                TextStyleControl.applyAttributes(sas);
                CharAttributeUtil.getFocusedComponent().requestFocus();
                return;
            }

            JComponent comp = CharAttributeUtil.getFocusedComponent();

            if (comp == view) {
                IShapeList shapeList = doc.getSelectedShapes();
                if (shapeList.size() > 0) {
                    view.getUndoSupport().beginUpdate();
                    // Shapes receive the int size, while cells and text components receive the
                    // short value.
                    ViewUtils.getTextAttributes(shapeList.getFirst(), view.getCurrentView()).setFontSize(size);
                    CalcPropertyEvent greenFlagChanged =
                        new CalcPropertyEvent(
                            this,
                            "shapeTextCommitRequest",
                            null,
                            null);
                    view.getPropertyListener().propertyChange(greenFlagChanged);
                    view.getUndoSupport().endUpdate();
                } else {
                    // The undo edit is saved before, ended, and then applyFontSize runs. The
                    // editor view is updated and its selection repainted before saveAfter, so the
                    // posted edit ends with the new size.
                    SelectionCompoundEdit undo = clientWindow.getUndoManager("Font Size");
                    undo.saveBefore();
                    undo.end();
                    doc.applyFontSize(value);
                    CellEditorView editorView = view.getSheetView();
                    editorView.updateView();
                    editorView.repaintSelection();
                    undo.saveAfter();
                    view.getUndoSupport().postEdit(undo);
                    view.repaint();
                }
            } else {
                SimpleAttributeSet sas = new SimpleAttributeSet();
                CharAttributeUtil.setFontSize(sas, value);
                ((CaretTextComponent)comp).setCharacterAttributes(sas, false);
            }
            comp.requestFocus();
        } catch (Exception e) {
            String arrMes = FormatDialogResources.getMessage(0);

            MessageBox.showMessage((Component)clientWindow, arrMes, clientWindow.getApplicationName(), 2);
        }
    }

    @Override
    protected String getIconPath() {
        return null;
    }

    @Override
    protected String getCommandText() {
        return UiResources.getLongDescription(106);
    }

    @Override
    protected String getToolTipText() {
        return UiResources.getFormattingToolTip(1);
    }

}
