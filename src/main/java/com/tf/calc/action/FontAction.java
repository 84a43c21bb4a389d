/*
 * Edits the font of text in the cell editor through a font dialog. actionPerformed works only
 * while the active view is editing. It reads the character attributes of the formula editor's text
 * component and copies the family, size, style, sub- and superscript, strike-through and underline
 * into the dialog's font tab before showing it. When showDialog returns 0, a new attribute set is
 * built from the tab and applied through TextStyleControl, and focus is given back. The dialog
 * lives in the fontDialog field and is reused on later calls.
 */
package com.tf.calc.action;

import com.tf.calc.control.FormulaEditorControl;
import com.tf.calc.dlgs.FontDialog;
import com.tf.calc.CalcWindow;
import com.tf.calc.ui.UiResources;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcedit.control.TextStyleControl;
import com.tf.calcview.control.text.CharAttributeUtil;
import com.tf.calcview.control.text.CaretTextComponent;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewItalicAction;
import com.tf.xcom.ccformat.dlgs.TabPageFont;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class FontAction extends AbstractCalcAction {

    public static final String ACTION_NAME = "FontAction";

    public static final FontAction INSTANCE = new FontAction(
            new ActionBinding[] {
                    CalcViewPasteAction.INSTANCE,
                    CalcViewItalicAction.INSTANCE });

    /**
     * Created on the first call and kept for later ones, so every showing after the first reuses
     * the same dialog object.
     */
    FontDialog fontDialog;

    protected FontAction(ActionBinding[] bindings) {
        super(ACTION_NAME, bindings);
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        CalcWindow window = ((CalcWindow)CalcViewRegistry.getActiveWindow());
        CalcSheetView view = ((CalcSheetView)window.getBookView());
        // Outside cell editing the action returns; the editor control is cast to
        // FormulaEditorControl only after this check.
        if (!view.isEditing()) {
            return;
        }

        FormulaEditorControl cellEditorView = (FormulaEditorControl)view.getSheetView().getEditorControl();

        if (fontDialog == null) {
            fontDialog = new FontDialog(window, true);
        }

        fontDialog.fontTab.setNormalFont(false);

        CaretTextComponent ctc = cellEditorView.getTextComponent();
        // The dialog is seeded from the attributes reported by the caret text component, so it
        // opens on the current text's formatting.
        AttributeSet fontAttr = ctc.getCharacterAttributes();

        String fontName = StyleConstants.getFontFamily(fontAttr);
        fontDialog.fontTab.setFontName(fontName);

        // The size read from the attributes is turned into text for the tab's size field, and the
        // style value from getFontStyle goes to setFontStyle on the next lines.
        String fontColor = String.valueOf(CharAttributeUtil.getFontSize(fontAttr));
        fontDialog.fontTab.setFontSizeText(fontColor);

        int fontSize = CharAttributeUtil.getFontStyle(fontAttr);
        fontDialog.fontTab.setFontStyle(fontSize);

        if (StyleConstants.isSubscript(fontAttr)) {
            fontDialog.fontTab.setSubscript(true);
        } else {
            fontDialog.fontTab.setSubscript(false);
        }

        if (StyleConstants.isSuperscript(fontAttr)) {
            fontDialog.fontTab.setSuperscript(true);
        } else {
            fontDialog.fontTab.setSuperscript(false);
        }

        boolean strikeThrough = StyleConstants.isStrikeThrough(fontAttr);
        // Strike-through is passed as effects value 1, its absence as 0.
        fontDialog.fontTab.setEffects(strikeThrough ? 1 : 0);

        byte fontUnder = CharAttributeUtil.getUnderline(fontAttr);
        // Only underline values 1 and 2 are passed to the dialog. Other values set the dialog's
        // underline to 0.
        if (fontUnder == 1) {
            fontDialog.fontTab.setUnderline(1);
        } else if (fontUnder == 2) {
            fontDialog.fontTab.setUnderline(2);
        } else {
            fontDialog.fontTab.setUnderline(0);
        }

        int option = fontDialog.showDialog();
        // Only a return of 0 from showDialog counts as confirmation; any other value skips every
        // write below.
        boolean isOK = (0 == option);

        if (isOK) {
            TabPageFont fontTab = fontDialog.fontTab;
            Font font = fontTab.getFont();
            // The set is filled only from the dialog's tab, not from fontAttr, so each value
            // written comes from what the user left in the dialog.
            SimpleAttributeSet attr = new SimpleAttributeSet();

            StyleConstants.setFontFamily(attr, font.getFamily());
            // The int cast drops any fraction of the tab's size, so a size of 10.5 would be
            // written as 10.
            StyleConstants.setFontSize(attr, (int)fontTab.getFontSize());

            int style = fontTab.getFontStyle();
            // Bold and italic are tested as bits of the style mask. Both true and false are
            // written into attr.
            if ((style & Font.BOLD) != 0) {
                StyleConstants.setBold(attr, true);
            } else {
                StyleConstants.setBold(attr, false);
            }

            if ((style & Font.ITALIC) != 0) {
                StyleConstants.setItalic(attr, true);
            } else {
                StyleConstants.setItalic(attr, false);
            }

            StyleConstants.setSubscript(attr, fontTab.isSubscript());
            StyleConstants.setSuperscript(attr, fontTab.isSuperscript());
            StyleConstants.setStrikeThrough(attr, fontTab.isStrikeThrough());

            // The tab's underline value is narrowed to a byte for CharAttributeUtil.
            CharAttributeUtil.setUnderline(attr,(byte)fontTab.getUnderline());

            // Paragraph attributes are set only when the component holds no text; applyAttributes
            // below runs in both cases.
            if (ctc.getText().length() == 0) {
                /* 폰트 정보를 업데이트 한다. */
                ctc.setParagraphAttributes(attr, false);
            }

            TextStyleControl.applyAttributes(attr);
            // Focus returns to the component CharAttributeUtil reports as focused, and only then
            // is the dialog disposed.
            CharAttributeUtil.getFocusedComponent().requestFocus();
            fontDialog.dispose();
        }
    }

    @Override
    protected String getIconPath() {
        return null;
    }

    /**
     * The popup mnemonic is the F key, and no command text is supplied.
     */
    @Override
    protected int getPopupMnemonic() {
        return KeyEvent.VK_F;
    }

    @Override
    protected String getCommandText() {
        return null;
    }

    @Override
    protected String getToolTipText() {
        return UiResources.getFormattingToolTip(41);
    }
}
