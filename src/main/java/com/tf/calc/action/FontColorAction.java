/*
 * Applies the colour picked in a toolbar font-colour chooser. The event source is the chooser.
 * actionPerformed first copies its colour index to the matching chooser on the other toolbar. When
 * the event reports a selected colour, it writes the palette colour for that index to one of four
 * targets: the cell editor's text while editing, the first selected shape's text, the selected
 * cells as an undo edit, or the focused text component. For the two text targets, the index is
 * stored beside the colour under the attribute key ColorIndex.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.ui.UiResources;
import com.tf.calc.undo.SelectionCompoundEdit;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcedit.control.TextStyleControl;
import com.tf.calcview.control.text.CharAttributeUtil;
import com.tf.calcview.control.text.CaretTextComponent;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewCopyAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.util.CalcPropertyEvent;
import com.tf.calcview.util.ViewUtils;
import com.tf.common.control.TFColorChooser;
import com.tf.common.control.TFToolBar;
import com.tf.common.i18n.LocaleManager;
import com.tf.drawing.IShapeList;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;

public class FontColorAction extends AbstractCalcAction {

    public static final String ACTION_NAME = "FONTCOLOR";

    public static final FontColorAction INSTANCE = new FontColorAction(
            new ActionBinding[] { CalcViewCopyAction.INSTANCE,
                                  CalcViewPasteAction.INSTANCE,
                                  CalcViewSelectAllAction.INSTANCE });

    public FontColorAction(ActionBinding[] bindings) {
        super(ACTION_NAME, bindings);
    }

    public void actionPerformed(ActionEvent evt) {
        CalcWindow window = (CalcWindow)CalcViewRegistry.getActiveWindow();
        CalcSheetView view = (CalcSheetView)window.getBookView();
        // The event source is cast to TFColorChooser, so this action must be fired by such a
        // chooser.
        TFColorChooser colorChooser = (TFColorChooser)evt.getSource();

        /* 서식 두곳에 쓰이는 서식 탭의 컬러피커를 예외적으로 동기화 해주기 위해 view 영역을 찾는다. */
        syncChooser(window, colorChooser);
        // The chooser's index is narrowed to a byte, the form used for the palette lookups and the
        // ColorIndex attribute below.
        byte colorIndex = (byte)colorChooser.getColorIndex();

        if (colorChooser != null) {
            // Events that do not report a selected colour only sync the choosers and change
            // nothing else.
            if (TFColorChooser.isColorSelected(evt)) {
                // get focus again
                CharAttributeUtil.getFocusedComponent().requestFocus();

                // cell being edited
                if (window.getBookView().isEditing()) {
                    MutableAttributeSet attrSet = new SimpleAttributeSet();
                    CharAttributeUtil.setColor(attrSet, window.getBook().getPalette().getColor(colorIndex));
                    // The palette index travels with the colour in the attribute set under the key
                    // ColorIndex.
                    attrSet.addAttribute("ColorIndex", new Byte(colorIndex));
                    TextStyleControl.applyAttributes(attrSet);
                } else {
                    JComponent comp = CharAttributeUtil.getFocusedComponent();
                    // When the sheet view itself has focus, selected shapes take priority over
                    // selected cells.
                    if (comp == window.getBookView()) { // handle selected shapes or cells
                        IShapeList shapeList = window.getDocument2().getSelectedShapes();
                        if (shapeList.size() > 0) {
                            // Only the first selected shape gets the colour; the
                            // shapeTextCommitRequest event then goes to the view's property
                            // listener.
                            ViewUtils.getTextAttributes(shapeList.getFirst(), view.getCurrentView())
                                    .setColor(window.getBook().getPalette().getColor(colorIndex));
                            CalcPropertyEvent commitRequest = new CalcPropertyEvent(
                                    this, "shapeTextCommitRequest",
                                    null, null);
                            view.getPropertyListener().propertyChange(commitRequest);
                        } else {
                            // The undo edit saves state, is ended, and saves again after
                            // applyFontColor before being posted. Moving the apply outside
                            // saveBefore and saveAfter would leave the posted edit without the
                            // colour change.
                            SelectionCompoundEdit undo = window.getUndoManager("Color");
                            undo.saveBefore();
                            undo.end();
                            window.getDocument2().applyFontColor(colorIndex);
                            undo.saveAfter();
                            view.getUndoSupport().postEdit(undo);
                        }
                    } else { // handle text
                        // Any other focused component is cast to CaretTextComponent, and only the
                        // colour attributes are set on it as character attributes.
                        CaretTextComponent caret = (CaretTextComponent)comp;
                        MutableAttributeSet attrSet = new SimpleAttributeSet();
                        CharAttributeUtil.setColor(attrSet, window.getBook().getPalette().getColor(colorIndex));
                        attrSet.addAttribute("ColorIndex", new Byte(colorIndex));
                        caret.setCharacterAttributes(attrSet, false);
                    }
                    // The repaint covers all three non-editing targets; the editing path does no
                    // repaint here.
                    window.getBookView().repaint();
                }
            }
        }
    }

    /**
     * Copies the index to the twin chooser by exact name: FontColorChooserInFormatting updates
     * FontColorChooserInDrawing in the Drawing toolbar, and FontColorChooserInDrawing updates
     * FontColorChooserInFormatting in the Formatting toolbar.
     */
    private void syncChooser(CalcWindow window, TFColorChooser colorChooser) {
        TFColorChooser  destChooser = null;

        if (colorChooser.getName().equals("FontColorChooserInFormatting")) {
            destChooser = (TFColorChooser) ViewUtils.findComponent(
                    (TFToolBar)ViewUtils.findToolBar((Container)window, "Drawing"), "FontColorChooserInDrawing");
        } else if (colorChooser.getName().equals("FontColorChooserInDrawing")){
            destChooser = (TFColorChooser) ViewUtils.findComponent(
                    (TFToolBar)ViewUtils.findToolBar((Container)window, "Formatting"), "FontColorChooserInFormatting");
        }

        destChooser.setColorIndex((byte)colorChooser.getColorIndex());
    }

    /**
     * The icon depends on the exact locale: Locale.KOREA gets its own image, and any other locale
     * gets the common one.
     */
    protected String getIconPath() {
        Locale locale = LocaleManager.getLocale();
        if (locale.equals(Locale.KOREA)) {
            return "com/tf/common/images/common_CharColor_ko_18.png";
        } else {
            return "com/tf/common/images/common_CharColor_18.png";
        }
    }

    @Override
    protected String getCommandText() {
        return UiResources.getLongDescription(104);
    }

    @Override
    protected String getToolTipText() {
        return UiResources.getFormattingToolTip(23);
    }
}
