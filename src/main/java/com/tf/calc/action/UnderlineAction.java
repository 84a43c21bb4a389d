/*
 * Toggles underline on one of four targets in the active window. During in-cell editing the target
 * is the selected text. Outside editing, the formatting invoker decides: if it is the book view,
 * the target is the first selected shape's text or else the cell selection. Any other invoker is
 * treated as a caret text component and its character attributes are toggled. Only the
 * cell-selection path reads the active cell's font and wraps the change in a compound edit posted
 * for undo.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.ui.UiResources;
import com.tf.calc.undo.SelectionCompoundEdit;
import com.tf.calcedit.control.TextStyleControl;
import com.tf.calcedit.view.CalcEditBookView;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.control.text.CaretTextComponent;
import com.tf.calcview.control.text.CharAttributeUtil;
import com.tf.calcview.control.text.TextShape;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewFontAction;
import com.tf.calcview.ui.CalcViewItalicAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.util.CalcPropertyEvent;
import com.tf.calcview.util.ViewUtils;
import com.tf.ccdoc.RangeList;
import com.tf.common.i18n.LocaleManager;
import com.tf.drawing.IShapeList;

import java.awt.event.ActionEvent;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.text.SimpleAttributeSet;

/**
 * Pseudo-Action for underline
 */
public class UnderlineAction extends AbstractCalcAction {

    /** The action's command key constants */
    public static final String NAME = "UnderlineAction";

    /** singleton */
    public static final UnderlineAction INSTANCE = new UnderlineAction(new ActionBinding[] {
            CalcViewCopyAction.INSTANCE, CalcViewPasteAction.INSTANCE, CalcViewItalicAction.INSTANCE,
            CalcViewFontAction.INSTANCE, CalcViewSelectAllAction.INSTANCE });

    /**
     * Constructor.
     */
    public UnderlineAction(ActionBinding aBinding[]) {
        super(NAME, aBinding);

    }

    public void actionPerformed(ActionEvent ae) {
        CalcWindow calcWindow = (CalcWindow) CalcViewRegistry.getActiveFrame();
        if (calcWindow != null) {
            // get the document for check selected cell's property.
            SheetDocument sheetDocument = calcWindow.getDocument2();
            if (sheetDocument != null) {
                // This value is computed before the branches below, but only the cell-selection
                // path reads it.
                boolean underline = false;

                // get the active cell range
                RangeList syncRangeList = sheetDocument.getRangeList();
                int sheetIndex = syncRangeList.getRow();
                int startColumn = syncRangeList.getColumn();

                // check if active cell is underlined
                if (sheetDocument.getFont(sheetDocument.getFormat(
                        sheetDocument.getFormatIndex(sheetIndex, startColumn))).getUnderline() == 1) {
                    underline = true;
                }

                CalcEditBookView bookView = (CalcEditBookView) calcWindow.getBookView();
                if (bookView.isEditing()) {
                    // set the attributes of selected text.
                    boolean underlined = CharAttributeUtil.getUnderline(TextStyleControl.getSelectedAttributes()) == 1;

                    SimpleAttributeSet atts = new SimpleAttributeSet();
                    CharAttributeUtil.setUnderline(atts,
                            underlined ? (byte) 0 : (byte) 1);
                    TextStyleControl.applyAttributes(atts);
                } else {

                    // The invoker is the component that requested the formatting; comparing it
                    // with the book view picks the branch below.
                    JComponent invoker = CharAttributeUtil.getInvoker();
                    if (invoker == bookView) {
                        IShapeList selected = sheetDocument.getSelectedShapes();
                        // When any shape is selected, only the first one's text is toggled and the
                        // cells stay unchanged.
                        if (selected.getShapeCount() > 0) {
                            // beginUpdate and endUpdate bracket both the shape change and the
                            // commit request, so the edits they post are grouped together.
                            bookView.getUndoSupport().beginUpdate();
                            TextShape shape = ViewUtils.getTextShape(selected.getFirstShape(), bookView.getDrawingView());
                            shape.setUnderline(!shape.isUnderline());
                            // After the flag changes, a "shapeTextCommitRequest" event is sent to
                            // the view's event handler to commit the shape text.
                            CalcPropertyEvent event = new CalcPropertyEvent(this,
                                    "shapeTextCommitRequest", null, null);
                            bookView.getEventHandler().propertyChange(event);
                            bookView.getUndoSupport().endUpdate();
                        } else {
                            // The compound edit is set up before applyUnderline and finished after
                            // it, the same order StrikeAction uses.
                            SelectionCompoundEdit edit = calcWindow.getUndoManager("Underline");
                            edit.addChildEdits();
                            edit.end();

                            // apply change underline data
                            calcWindow.getDocument2().applyUnderline(underline ? (byte) 0
                                    : (byte) 1);

                            edit.finishEdits();
                            bookView.getUndoSupport().postEdit(edit);
                            bookView.repaint();
                        }
                    } else {
                        // Any invoker other than the book view must be a CaretTextComponent, or
                        // this cast throws.
                        CaretTextComponent textView = (CaretTextComponent) invoker;

                        boolean underlined = CharAttributeUtil.getUnderline(textView.getCharacterAttributes()) == 1;

                        SimpleAttributeSet atts = new SimpleAttributeSet();
                        CharAttributeUtil.setUnderline(atts, underlined ? (byte) 0
                                : (byte) 1);
                        textView.setCharacterAttributes(atts, false);
                    }
                    // The invoker is repainted on every non-editing path, including the cell and
                    // shape cases.
                    invoker.repaint();
                }
            }
        }

    }

    protected String getIconPath() {
        // The Korean locale uses its own underline icon; every other locale gets the default one.
        if(LocaleManager.getLocale().equals(Locale.KOREA)){
            return "com/tf/common/images/common_CharUnderline_ko_18.png";
        }
        return "com/tf/common/images/common_CharUnderline_18.png";
    }

    protected String getLongDescription() {
        return UiResources.getLongDescription(92);
    }

    protected String getShortDescription() {
        return UiResources.getFormattingToolTip(6);
    }
}
