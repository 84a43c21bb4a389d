package com.tf.calc.dlgs;

import com.tf.calc.ui.UiResources;
import com.tf.common.control.TFCheckBox;
import com.tf.common.control.TFSpinControl;
import com.tf.common.control.event.SpinChangeEvent;
import com.tf.common.control.event.SpinChangeListener;
import com.tf.xcom.ccformat.dlgs.FormatCellsTabPage;
import com.tf.xcom.ccformat.format.FormatChangeTracker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Displays the Alignment tab of the Format Cells dialog.
 */
public class TabPageFormatCellsAlignment 
	extends FormatCellsTabPage	implements SpinChangeListener, FormatChangeTracker, ActionListener {
	

	/**
	 * Horizontal label
	 */
	JLabel horizontalLabel;


	/**
	 * Horizontal combo box
	 */
	JComboBox horizontalCombo;


	/**
	 * Indent label
	 */
	JLabel indentLabel;


	/**
	 * Indent spin
	 */
	TFSpinControl indentSpin;


	/**
	 * The vertical label
	 */
	JLabel verticalLabel;

	
	/**
	 * The vertical combo box
	 */
	JComboBox verticalCombo;


	/**
	 * Wrap Text checkbox
	 */
	TFCheckBox wrapTextCheck;


	/**
	 * Merge cells checkbox
	 */
	TFCheckBox mergeCellsCheck;


	//
	//	Original format flags
	//
	
		
		/**
		 * Wrap text flag
		 */
		private int wrapTextValue = 0;
		
		
		/**
		 * Merge cells flag
		 */
        private int mergeCellsValue = 0;


		/**
		 * Indent value
		 */
		private int indentValue = 0;
		
		
		/**
		 * Horizontal alignment 
		 */
		private int horizontalIndex = 0;
		
		
		/**
		 * Vertical alignment
		 */
		private int verticalIndex = 0;


	/**
	 * Creates all the controls.
	 */
	protected void createControls() {
		horizontalCombo = (JComboBox)getControl("IDC_FORMATCELLS_ALIGNMENT_HORIZONTAL_LIST");
		indentSpin = (TFSpinControl)getControl("IDC_FORMATCELLS_ALIGNMENT_INDENT_SPIN");
		indentLabel = (JLabel)getControl("IDC_FORMATCELLS_ALIGNMENT_INDENT");
		verticalLabel = (JLabel)getControl("IDC_FORMATCELLS_ALIGNMENT_HORIZONTAL");
		verticalCombo = (JComboBox)getControl("IDC_FORMATCELLS_ALIGNMENT_VERTICAL_LIST");
		wrapTextCheck = (TFCheckBox)getControl("IDC_FORMATCELLS_ALIGNMENT_WRAPTEXT");
		mergeCellsCheck = (TFCheckBox)getControl("IDC_FORMATCELLS_ALIGNMENT_MERGECELLS");
		
		// Initialize horizontal 
		horizontalCombo.setMaximumRowCount(4);
		String[] horizontal = UiResources.getHorizontalAlignNames();

		for (int i = 0; i < horizontal.length; i++) {
			horizontalCombo.addItem(horizontal[i]);
		}

		// Clicking the combo box does not take keyboard focus.
		horizontalCombo.setRequestFocusEnabled(false);
		
		// Initialize the indent
		indentSpin.setMinimum(0.0);
		indentSpin.setMaximum(15.0);
		
		// Initialize vertical combobox
		verticalCombo.setMaximumRowCount(4);
		String[] vertical = UiResources.getVerticalAlignNames();

		for (int i = 0; i < vertical.length; i++) {
			verticalCombo.addItem(vertical[i]);
		}

		verticalCombo.setRequestFocusEnabled(false);
		
		// Initialize label with resource values
		wrapTextCheck.setText(getResourceString("IDS_FORMATCELLS_ALIGNMENT_WRAPTEXT"));
		mergeCellsCheck.setText(getResourceString("IDS_FORMATCELLS_ALIGNMENT_MERGECELLS"));
	}


	/**
	 * Adds all the listeners, if any, to the controls.
	 */
	protected void addListeners() {
		// Vertical alignment and merge cells have no listeners; their changes are found only
		// through hasChanges.
		horizontalCombo.addActionListener(this);
		indentSpin.addSpinChangeListener(this);
		wrapTextCheck.addActionListener(this);
	}


	/**
	 * Loads the resources.
	 */
	protected void loadResources() {
		loadDialogResources("com/tf/calc/resources/TabPageFormatCellsAlignment.ui", //$NON-NLS-1$
				"com.tf.calc.resources.DlgResource", this.getClass().getClassLoader()); //$NON-NLS-1$
	}


	/**
	 * Invoked when a spin control value changes
	 * 
	 * @param  event  The SpinChangeEvent generated
	 */
	public void onSpinChanged(SpinChangeEvent event) {
        
        int index = horizontalCombo.getSelectedIndex();        
        
        // Indent only applies to alignment entries 1 and 3. Spinning under another entry, say 0,
        // selects entry 1; its action event then enables the label and keeps the spin value.
        switch (index) {
            case 1:
            case 3:
                break;
            default:
                // The indent spin has changed but the alignment does not allow an indent
                horizontalCombo.setSelectedIndex(1);
                indentLabel.setEnabled(true);
        }
	}


	/**
	 * Invoked when a action occurs.
	 *
	 * @param   event  An ActionEvent object
	 */
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
        
        if (source != wrapTextCheck) {
            if (source == horizontalCombo) {
                int index = horizontalCombo.getSelectedIndex();
                
                // An alignment without indent disables the label and resets the indent to 0.
                switch (index) {
                    case 1:
                    case 3:
                        indentLabel.setEnabled(true);
                        break;
                    default:
                        indentLabel.setEnabled(false);
                        indentSpin.setValue(0.0);
                }            
            }
        }
	}


	/**
	 * Sets the horizontal align for the dialog controls
	 *
	 * @param   align  The align
	 */
	void setHorizontalAlign(int align) {
		// Entries are 0x00800000 apart: 0x01800000 is entry 3. Any other value clears the
		// selection, and the result is kept as the original.
		switch (align) {
			case 0x00000000 :
				horizontalCombo.setSelectedIndex(0);
				break;
			case 0x00800000 :
				horizontalCombo.setSelectedIndex(1);
				break;
			case 0x01000000 :
				horizontalCombo.setSelectedIndex(2);
				break;
			case 0x01800000 :
				horizontalCombo.setSelectedIndex(3);
				break;
			case 0x02000000 :
				horizontalCombo.setSelectedIndex(4);
				break;
			case 0x02800000 :
				horizontalCombo.setSelectedIndex(5);
				break;
			case 0x03000000 :
				horizontalCombo.setSelectedIndex(6);
				break;
			default :
				horizontalCombo.setSelectedIndex(-1);
		}
        
        int index = horizontalCombo.getSelectedIndex();        
        indentLabel.setEnabled((index == 1) || (index == 3));
		horizontalIndex = horizontalCombo.getSelectedIndex();
	}


	/**
	 * Sets the vertical align for the dialog controls
	 *
	 * @param   align  The align
	 */
	void setVerticalAlign(int align) {
		// Entries are 0x00080000 apart: 0x00100000 is entry 2. Any other value clears the
		// selection.
		switch (align) {
			case 0x00000000 :
				verticalCombo.setSelectedIndex(0);
				break;
			case 0x00080000 :
				verticalCombo.setSelectedIndex(1);
				break;
			case 0x00100000 :
				verticalCombo.setSelectedIndex(2);
				break;
			case 0x00180000 :
				verticalCombo.setSelectedIndex(3);
				break;
			default :
				verticalCombo.setSelectedIndex(-1);
		}
		verticalIndex = verticalCombo.getSelectedIndex();
	}


	/**
	 * Sets the indent for the dialog controls
	 *
	 * @param   indent  The indent
	 */
	void setIndent(int indent) {
		// -1 leaves the spin blank; the raw value, -1 included, is kept for isIndentChanged.
		if (indent == -1) {
			indentSpin.setBlank(true);
		} else {
			indentSpin.setValue(indent);
		}
		indentValue = indent;
	}


	/**
	 * Sets the merge cell state
	 *
	 * @param   merge  Integer value
	 */
	void setMergeCells(int merge) {
		mergeCellsValue = merge;
		mergeCellsCheck.setCheckState(merge);
	}


	/**
	 * Sets the wrap text state
	 *
	 * @param   wrap  The wrapText
	 */
	void setWrapText(int wrap) {
		wrapTextValue = wrap;
		wrapTextCheck.setCheckState(wrap);
	}


	/**
	 * Sets the text orientation
	 *
	 * @param   orientation  The altOrientation
	 */
	void setTextRotation(int orientation) {
        // No orientation for calc
	}


	/**
	 * Tests whether the horizontal align changed.
	 *
	 * @return   True if align changed.
	 * @see      #getHorizontalAlign
	 */
	boolean isHorizontalChanged() {
		return horizontalCombo.getSelectedIndex() != horizontalIndex;
	}


	/**
	 * Returns the horizontal align value selected in the combo box.
	 *
	 * @return   The horizontal align value.
	 */
	int getHorizontalAlign() {
		// No selection (-1) gives 0x00000000, the same as entry 0.
		switch (horizontalCombo.getSelectedIndex()) {
			case 0 :
				return 0x00000000;
			case 1 :
				return 0x00800000;
			case 2 :
				return 0x01000000;
			case 3 :
				return 0x01800000;
			case 4 :
				return 0x02000000;
			case 5 :
				return 0x02800000;
			case 6 :
				return 0x03000000;
		}
		return 0x00000000;
	}


	/**
	 * Tests whether the vertical align changed.
	 *
	 * @return   True if align changed.
	 * @see      #getVerticalAlign
	 */
	boolean isVerticalChanged() {
		return verticalCombo.getSelectedIndex() != verticalIndex;
	}


	/**
	 * Returns the vertical align value selected in the combo box.
	 *
	 * @return   The vertical align value.
	 */
	int getVerticalAlign() {
		switch (verticalCombo.getSelectedIndex()) {
			case 0 :
				return 0x00000000;
			case 1 :
				return 0x00080000;
			case 2 :
				return 0x00100000;
			case 3 :
				return 0x00180000;
		}
		return 0x00000000;
	}


	/**
	 * Tests whether the indent changed.
	 *
	 * @return   True if indent changed.
	 * @see      #getIndent
	 */
	boolean isIndentChanged() {
		// A blank spin counts as -1, matching what setIndent stores for blank.
		int indent = indentSpin.isBlank() ? -1
				: (int)indentSpin.getValue();
		return indentValue != indent;
	}


	/**
	 * Returns the indent value set in the spin control.
	 *
	 * @return   The indent value.
	 */
	byte getIndent() {
		return (byte)indentSpin.getValue();
	}


	/**
	 * Tests whether the merge cell status changed
	 *
	 * @return   True if merge cell status changed
	 * @see      #getMergeCells
	 */
	boolean isMergeChanged() {
		return mergeCellsCheck.getCheckState() != mergeCellsValue;
	}

	
	/**
	 * Tests whether the wrap text status changed
	 *
	 * @return   True if wrap text status changed
	 * @see      #getWrapText
	 */
	boolean isWrapChanged() {
		return wrapTextCheck.getCheckState() != wrapTextValue;
	}
	

	/**
	 * Tests whether the text orientation changed.
	 *
	 * @return   True if orientation changed.
	 * @see      #getRotation
	 */
	boolean isRotationChanged() {
		return false;
	}


	/**
	 * Tests whether the merge cells status is true
	 *
	 * @return   True if merge cell status is true
	 */
	boolean isMergeCells() {
		return mergeCellsCheck.getCheckState()== 1;
	}


	/**
	 * Tests whether the wrap text status is true
	 *
	 * @return   True if wrap text status is true
	 */
	boolean isWrapText() {
		return wrapTextCheck.getCheckState() == 1;
	}


	/**
	 * Returns the merge cell state
	 *
	 * @return   The  merge cell state
	 */
	int getMergeCells() {
		return mergeCellsCheck.getCheckState();
	}


	/**
	 * Returns the wrap text state
	 *
	 * @return   The wrap text state
	 */
	int getWrapText() {
		return wrapTextCheck.getCheckState();
	}


	/**
	 * Returns the text orientation value.
	 *
	 * @return   The text orientation value.
	 */
	int getRotation() {
		return 0;
	}

	/**
	 * Tests if anything changed
	 *
	 * @return   True if anything changed.
	 */
	final public boolean hasChanges() {
		// Rotation is not checked because it never changes.
		return isHorizontalChanged() 
            || isVerticalChanged() 
            || isIndentChanged() 
            || isMergeChanged() 
            || isWrapChanged();
	}
}
