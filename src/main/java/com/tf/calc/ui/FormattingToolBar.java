/*
 * Builds the formatting toolbar: font name and size combo boxes, push and toggle buttons bound to
 * shared formatting actions, a border drop-down, and fill and font color choosers. It keeps their
 * shown state in step with the active view. As a CalcViewListener it receives property change
 * events and, depending on the property, refreshes the controls from the active cell's format, the
 * selected shapes' text, the attributes at a text editor's caret, or the book palette. Controls
 * are found again later by their action through findControl, and the color choosers by the
 * component names set in the constructor.
 */
package com.tf.calc.ui;

import com.tf.calc.action.AlignCenterAction;
import com.tf.calc.action.AlignLeftAction;
import com.tf.calc.action.AlignRightAction;
import com.tf.calc.action.BoldAction;
import com.tf.calc.action.BorderAction;
import com.tf.calc.action.CommaStyleAction;
import com.tf.calc.action.CurrencyStyleAction;
import com.tf.calc.action.DecreaseFontSizeAction;
import com.tf.calc.action.DecreaseIndentAction;
import com.tf.calc.action.DecreasePointAction;
import com.tf.calc.action.FillColorAction;
import com.tf.calc.action.FontColorAction;
import com.tf.calc.action.FontNameAction;
import com.tf.calc.action.FontSizeAction;
import com.tf.calc.action.IncreaseFontSizeAction;
import com.tf.calc.action.IncreaseIndentAction;
import com.tf.calc.action.IncreasePointAction;
import com.tf.calc.action.ItalicAction;
import com.tf.calc.action.MergeAction;
import com.tf.calc.action.PercentStyleAction;
import com.tf.calc.action.UnderlineAction;
import com.tf.calc.control.ButtonFactory;
import com.tf.calc.control.SelectionGuardComboBox;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.control.ValueControl;
import com.tf.calcview.control.text.CharAttributeUtil;
import com.tf.calcview.control.text.TextShape;
import com.tf.calcview.util.CalcViewListener;
import com.tf.calcview.util.ViewUtils;
import com.tf.calcview.view.ShapeDeleteMode;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.RangeList;
import com.tf.common.control.DropDownButton;
import com.tf.common.control.FontListCellRenderer;
import com.tf.common.control.TFColorChooser;
import com.tf.common.control.TFComboBox;
import com.tf.common.font.FontList;
import com.tf.common.i18n.LocaleManager;
import com.tf.drawing.IShapeList;
import com.tf.xcom.ccformat.format.CcFormatCellFormat;
import com.tf.xcom.ccformat.format.FontDefaults;
import com.tf.xcom.ccformat.format.FontSizes;
import com.tf.xcom.control.TFXColorChooser;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.event.CaretEvent;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;

public class FormattingToolBar extends ButtonFactory implements CalcViewListener {
    
    /**
     * Read from FontList once, when the class is initialized, and shared by every toolbar instance
     * as the font combo's item list.
     */
    public static String[] fontNames = FontList.getFontNames();
    
	public FormattingToolBar(String name) {
		super(name);

		// font name combo box
		SelectionGuardComboBox fontNameCombo = new SelectionGuardComboBox(fontNames);
		// Each font name is rendered by FontListCellRenderer in the drop-down list.
		fontNameCombo.setRenderer(new FontListCellRenderer());
		
		String sysFontName = FontList.getDefaultFontName();
		
		// check with current locale
		fontNameCombo.setInitialSelection(FontList.mapFontName(LocaleManager.getCurrentLocale(), sysFontName));
		
		// The initial selection is placed before the action is attached.
		fontNameCombo.setAction(FontNameAction.INSTANCE);
		configureComboBox(fontNameCombo, 8);
		// configureComboBox has already pinned the size to the minimum; here the width is
		// overridden to 150 pixels while the computed height is kept.
		Dimension d = new Dimension(150, fontNameCombo.getPreferredSize().height);
		fontNameCombo.setPreferredSize(d);
		// Minimum, preferred and maximum are all the same, so the toolbar layout can neither
		// stretch nor shrink the font combo.
		fontNameCombo.setMinimumSize(fontNameCombo.getPreferredSize());
		fontNameCombo.setMaximumSize(fontNameCombo.getPreferredSize());
		fontNameCombo.setEditable(true);

		this.add(fontNameCombo);
		
		// font size combo box
		TFComboBox fontSizeCombo = new SelectionGuardComboBox(FontSizes.VALUES);
		fontSizeCombo.setEditable(true);
		// The default font size is selected as its decimal string.
		fontSizeCombo.setSelectedItem(new Integer(FontDefaults.getDefaultFontSize()).toString());
		fontSizeCombo.setAction(FontSizeAction.INSTANCE);
		// Three editor columns suit the short size values.
		configureComboBox(fontSizeCombo, 3);
		this.add(fontSizeCombo);
		
		// 1: push button, 2: toggle button
		createButton(1, IncreaseFontSizeAction.INSTANCE);
		// Type 1 makes push buttons, and type 2 (used below) makes toggle buttons whose selected
		// state setToggleState changes later.
		createButton(1, DecreaseFontSizeAction.INSTANCE);

		addSeparator();
		
		// These toggles reflect the bold, italic and underline state of the cell or text under
		// focus.
		createButton(2, BoldAction.instance);
		createButton(2, ItalicAction.INSTANCE);
		createButton(2, UnderlineAction.INSTANCE);
		
		addSeparator();
		
		// updateFormattingState selects at most one of the three alignment toggles.
		createButton(2, AlignLeftAction.instance);
		createButton(2, AlignCenterAction.instance);
		createButton(2, AlignRightAction.instance);
		// The merge toggle shows whether the cell selection lies inside a merged region.
		createButton(2, MergeAction.INSTANCE);
		
		addSeparator();
		
		createButton(1, CurrencyStyleAction.INSTANCE);
		createButton(1, PercentStyleAction.INSTANCE);
		createButton(1, CommaStyleAction.INSTANCE);
		createButton(1, IncreasePointAction.INSTANCE);
		createButton(1, DecreasePointAction.INSTANCE);
		
		addSeparator();
		
		createButton(1, DecreaseIndentAction.INSTANCE);
		createButton(1, IncreaseIndentAction.INSTANCE);

		addSeparator();

		// border
		DropDownButton borderSelector = new DropDownButton(BorderAction.INSTANCE.createActions(), 4);
		// The drop-down takes its tooltip from the border action's short description.
		borderSelector.setToolTipText(BorderAction.INSTANCE.getValue(Action.SHORT_DESCRIPTION).toString());
		// The border action is set as the drop-down's default action.
		borderSelector.setDefaultAction(BorderAction.INSTANCE);
		add(borderSelector);

		// fill color
		TFColorChooser fillColorChooser = new TFXColorChooser(1, 1, 2,false);
		// updateColorChoosers looks this chooser up by this exact name, so the two must stay
		// equal.
		fillColorChooser.setName("FillColorChooserInFormatting");
		// The fill chooser shows 26 colors and the font chooser below shows 16.
		fillColorChooser.setColorCount(26);
		fillColorChooser.setChooserAction(FillColorAction.INSTANCE);
		add(fillColorChooser);

		// font color
		TFColorChooser fontColorChooser = new TFColorChooser(2, 1, 2, false);
		// updateColorChoosers looks up the font chooser by this name.
		fontColorChooser.setName("FontColorChooserInFormatting");
		fontColorChooser.setColorCount(16);
		// The font color starts out as black.
		fontColorChooser.setSelectedColor(Color.black);
		fontColorChooser.setChooserAction(FontColorAction.INSTANCE);
		add(fontColorChooser);
	}

	/**
	 * configure the combo box
	 */
	private static void configureComboBox(TFComboBox comboBox, int col) {
        // When the editor is a JTextField, its column count sets its width in characters.
        Component comp = comboBox.getEditor().getEditorComponent();
        if (comp instanceof JTextField) {
            ((JTextField) comp).setColumns(col);
        }
        // Pinning the preferred and maximum sizes to the minimum keeps the combo box from growing
        // in the toolbar layout.
        comboBox.setPreferredSize(comboBox.getMinimumSize());
        comboBox.setMaximumSize(comboBox.getMinimumSize());
    }
	
	/**
	 * handles on changed properties
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// Each branch below handles one group of property names; a name matched by no branch
		// changes nothing.
		String name = evt.getPropertyName();
		// The active frame may be null; only some branches check for this before they use it.
		CalcViewFrame calcView = CalcViewRegistry.getActiveFrame();

		// Refreshes once a selection drag has ended (new value FALSE), not while the drag is still
		// under way.
		if (name == "selectionDragStarted") {
		    if (evt.getNewValue() == Boolean.FALSE)
		        updateFormattingState();
		} else if ( name == "selction") {
		    // For the selection event, formatting is refreshed only when the book view's selection
		    // type is 0.
		    if (calcView.getBookView().getSelectionType() == 0)
		        updateFormattingState();
		} else if ( name == "activeWindow" || name == "bookPalette" || name == "activeBook" ) {
			// Window, palette and book changes reload the color choosers' palette; activeBook is
			// caught by this branch, which also refreshes the formatting state for it.
			if (calcView != null) {
	            CalcBook book = calcView.getBook();
	            if (book != null) {
	                updateColorChoosers(book);
	                if (name == "activeBook")
	                    updateFormattingState();
	            }
	        }
		} else if ( name == "activeBook" || name == "activeSheet" || name == "shapeSelection" || name == "cellData" || name == "shapeTextAlignChanged") {
			// The remaining names refresh the formatting state only when there is an active frame
			// that has a book.
			if ( calcView == null)  {
				return;
			}
			
			if (calcView.getBook() != null) {
				updateFormattingState();
			}
		} else if ( name == "inputMode" ) {
		    // Input mode 0 takes its state from the sheet selection; any other mode reads the
		    // attributes at the active text editor's caret.
		    if (calcView.getInputMode() == 0) {
		        if (calcView.getBook() != null)
		            updateFormattingState();
		    } else {
		        // textEditor
		        updateFromTextComponent(calcView.getActiveTextComponent());
		    }
		} else if (name == "caretPosition") {
		    // cell or textbox editor
		    JTextComponent input = (JTextComponent) ((CaretEvent) evt.getNewValue()).getSource();
		    // The event's new value is the CaretEvent itself, and its source is the editor whose
		    // caret moved.
		    updateFromTextComponent(input);
		} else if ( name == "textCompAttrModified" ) {
		    // Only a focused JTextPane has its input attributes read; any other focus owner leaves
		    // the toolbar as it is.
		    Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		    if (focusOwner instanceof JTextPane) {
		        updateFromAttributes(((JTextPane) focusOwner).getInputAttributes());
		    }
		}
	}
	
	/**
	 * update state to reflect the given text component
	 */
    private void updateFromTextComponent(JTextComponent textComponent) {
        // A document that is not a StyledDocument has no character attributes, so the toolbar is
        // left unchanged.
        Document document = textComponent.getDocument();
        if (document instanceof StyledDocument) {
            StyledDocument styledDocument = (StyledDocument) document;
            // Reads the character just before the caret, clamped at 0: a caret at 5 reads the
            // element at 4, and a caret at 0 reads the element at 0.
            AttributeSet attr = styledDocument.getCharacterElement(Math.max(0, textComponent.getCaret().getDot() - 1)).getAttributes();
            updateFromAttributes(attr);
        }
    }
	
	/**
	 * updates the state of the control
	 */
	private void updateFormattingState() {
		// The current selection is read from the active frame's book view.
		CalcViewFrame calcView = CalcViewRegistry.getActiveFrame();
		ActiveSheet actSheet = calcView.getBookView().getActiveSheet();
        IShapeList ss = actSheet.getShapeSelection();
        // Stays 0 when shapes are selected in delete mode, which sends the switch below to its
        // default branch.
        int anchor = 0;

		// With no shape selected, the state comes from the active cell of the cell selection.
		if (ss.getShapeCount() <= 0) {// cell
			RangeList range = actSheet.getSelection();
			CcFormatCellFormat cf = actSheet.getCellFormat(range.getActiveRow(), range.getActiveColumn());
			anchor = cf.getHorizontalAlignment();

			// findContaining returns non-null only when some merged region contains the selection.
			boolean enable = (actSheet.getMergedRegions().findContaining(range) != null);
			setToggleState(MergeAction.INSTANCE, enable);
			
			AttributeSet inputAttr = new SimpleAttributeSet();
			// The cell's font is turned into text attributes, with colors taken from the book
			// palette, so cells and text editors share updateFromAttributes.
			ViewUtils.applyCellAttributes((SimpleAttributeSet) inputAttr, actSheet.getFont(cf), actSheet.getBook().getPalette());
			updateFromAttributes(inputAttr);
		} else if (!ShapeDeleteMode.isActive(calcView.getActiveTextComponent())) {	// at least one shape is selected
			// A single TextShape summarizes the text of all selected shapes.
			TextShape ed = ViewUtils.getTextShape(ss.getShapes(), calcView.getBookView().getDrawingContext());
			String fontName = ed.getFontName();
			setControlValue(FontNameAction.INSTANCE, fontName);
			int size = ed.getFontSize();
			// A negative size is passed as null instead of as text.
			setControlValue(FontSizeAction.INSTANCE, (size < 0)? null : Integer.toString(size));

			anchor = ed.getAlignment();

			boolean enable = ed.isBold();

			setToggleState(BoldAction.instance, enable);

			enable = ed.isItalic();
			setToggleState(ItalicAction.INSTANCE, enable);

			enable = ed.isUnderline();
			setToggleState(UnderlineAction.INSTANCE, enable);
		}
		
		// For each of the three codes named in the case comments, exactly one alignment toggle is
		// selected; any other value, including 0, clears all three.
		switch (anchor) {
        case 8388608: // left
            setToggleState(AlignLeftAction.instance, true);
            setToggleState(AlignCenterAction.instance, false);
            setToggleState(AlignRightAction.instance, false);
            break;
        case 16777216: // center
            setToggleState(AlignCenterAction.instance, true);
            setToggleState(AlignLeftAction.instance, false);
            setToggleState(AlignRightAction.instance, false);
            break;
        case 25165824: // right
            setToggleState(AlignRightAction.instance, true);
            setToggleState(AlignLeftAction.instance, false);
            setToggleState(AlignCenterAction.instance, false);
            break;
        default:
            setToggleState(AlignLeftAction.instance, false);
            setToggleState(AlignCenterAction.instance, false);
            setToggleState(AlignRightAction.instance, false);
        }
	}
	
	/**
	 * Update formatting state to reflect the given state.
	 */
	private void updateFromAttributes(AttributeSet attr) {
        setToggleState(BoldAction.instance, CharAttributeUtil.isBold(attr));
        setToggleState(ItalicAction.INSTANCE, CharAttributeUtil.isItalic(attr));
        // Underline is shown as selected only when getUnderline returns 1.
        setToggleState(UnderlineAction.INSTANCE, (CharAttributeUtil.getUnderline(attr) == 1));
        
	    setControlValue(FontNameAction.INSTANCE, CharAttributeUtil.getFontName(attr));
        // The size is concatenated into text, e.g. 11 becomes "11".
        setControlValue(FontSizeAction.INSTANCE, "" + CharAttributeUtil.getFontSize(attr)); 
	}
	
	/**
	 * Sets selected state of toggle button
	 */
	private void setToggleState(Action act, boolean enable) {
		// findControl must return an AbstractButton for the action, because the result is cast
		// without a check.
		AbstractButton comp = (AbstractButton) findControl(act);
		comp.setSelected(enable);
	}

	/**
	 * Sets value of the control
	 */
	private void setControlValue(Action act, Object value) {
		ValueControl control = (ValueControl) (Object) findControl(act);

		// A disabled control keeps its value.
		if (control.isEnabled()) {
			control.setValue(value);
		}
	}
	
	/**
	 * updates color choosers in this tool bar
	 */
	private void updateColorChoosers(CalcBook book){
		// The first 40 palette colors are copied into a new array, so the palette must hold at
		// least 40 entries or arraycopy throws.
		int []colors = new int[40];
		System.arraycopy(book.getPalette().getColors(), 0, colors, 0, 40);
		// Both choosers are found by the names given in the constructor and receive the same
		// array.
		TFColorChooser fillColor = (TFColorChooser)ViewUtils.findComponentByName(this, "FillColorChooserInFormatting");
		fillColor.setPaletteColors(colors);
		TFColorChooser fontColor = (TFColorChooser)ViewUtils.findComponentByName(this, "FontColorChooserInFormatting");
		fontColor.setPaletteColors(colors);
	}
}
