/*
 * Shows the paste-special dialog and runs one paste-special edit on the current selection from the
 * chosen options. loadUi loads the layout resource, bindControls looks up every control by id and
 * puts the radios into a paste group and an operation group, and initState sets the defaults and
 * listeners, using the fields bindControls filled. When applied, the dialog is disposed and a
 * PasteSpecialEdit runs with the paste type, operation, skip-blanks and transpose flags; its undo
 * step goes to the book view's undo support. Choosing Formats or Comments disables the operation
 * radios until another paste option is chosen.
 */
package com.tf.calc.dlgs;

import com.tf.calc.CalcWindow;
import com.tf.calc.edit.PasteSpecialEdit;
import com.tf.calc.edit.PasteSpecialOptions;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcedit.edit.EditCommand;
import com.tf.calcedit.view.CalcEditBookView;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.dlgs.BaseDialog;
import com.tf.calcview.view.CalcViewAccessor;
import com.tf.ccdoc.ActiveSheet;
import com.tf.common.control.MessageBox;

import java.awt.Cursor;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.undo.AbstractUndoableEdit;

/**
 * PasteSpecial dialog
 */
public class PasteSpecialDialog extends BaseDialog implements ItemListener {

   private CalcWindow app;
   private ButtonGroup pasteGroup;
   private ButtonGroup operationGroup;
   private JRadioButton allRadio;
   private JRadioButton formulasRadio;
   private JRadioButton valuesRadio;
   private JRadioButton formatsRadio;
   private JRadioButton commentsRadio;
   private JRadioButton allExceptBordersRadio;
   private JRadioButton columnWidthsRadio;
   private JRadioButton formulasNumberFormatsRadio;
   private JRadioButton valuesNumberFormatsRadio;
   private JRadioButton noneRadio;
   private JRadioButton addRadio;
   private JRadioButton subtractRadio;
   private JRadioButton multiplyRadio;
   private JRadioButton divideRadio;
   private JCheckBox skipBlanksCheck;
   private JCheckBox transposeCheck;
   
   /**
    * Constructor
    * @param calcWindow
    * @param isModal
    */
   public PasteSpecialDialog(CalcWindow calcWindow, boolean isModal) {
      super(calcWindow, isModal);
      app = calcWindow;
   }
   
   public PasteSpecialDialog(CalcWindow calcWindow, boolean isModal, int windowStyle) {
      super(calcWindow, isModal, windowStyle);
      app = calcWindow;
   }


   @Override
   protected void loadUi() {
      // The layout and its text resources load through this class's own class loader.
      loadLayout("com/tf/calc/resources/PasteSpecial.ui", "com.tf.calc.resources.DlgResource", this.getClass().getClassLoader());
   }


   @Override
   protected void bindControls() {
      this.allRadio = (JRadioButton)getControl("IDC_PASTESPECIAL_ALL");
      this.formulasRadio = (JRadioButton)getControl("IDC_PASTESPECIAL_FORMULAS");
      this.valuesRadio = (JRadioButton)getControl("IDC_PASTESPECIAL_VALUES");
      this.formatsRadio = (JRadioButton)getControl("IDC_PASTESPECIAL_FORMATS");
      this.commentsRadio = (JRadioButton)getControl("IDC_PASTESPECIAL_COMMENTS");
      this.allExceptBordersRadio = (JRadioButton)getControl("IDC_PASTESPECIAL_ALLEXCEPTBORDERS");
      this.columnWidthsRadio = (JRadioButton)getControl("IDC_PASTESPECIAL_COLUMNWIDTHS");
      this.formulasNumberFormatsRadio = (JRadioButton)getControl("IDC_PASTESPECIAL_FORMULAS_AND_NUMBERFORMATS");
      this.valuesNumberFormatsRadio = (JRadioButton)getControl("IDC_PASTESPECIAL_VALUES_AND_NUMBERFORMATS");
      this.noneRadio = (JRadioButton)getControl("IDC_PASTESPECIAL_NONE");
      this.addRadio = (JRadioButton)getControl("IDC_PASTESPECIAL_ADD");
      this.subtractRadio = (JRadioButton)getControl("IDC_PASTESPECIAL_SUBTRACT");
      this.multiplyRadio = (JRadioButton)getControl("IDC_PASTESPECIAL_MULTIPLY");
      this.divideRadio = (JRadioButton)getControl("IDC_PASTESPECIAL_DIVIDE");
      this.skipBlanksCheck = (JCheckBox)getControl("IDC_PASTESPECIAL_SKIPBLANKS");
      this.transposeCheck = (JCheckBox)getControl("IDC_PASTESPECIAL_TRANSPOSE");
      
      // Each group lets only one of its radios be selected at a time: one paste kind and one
      // arithmetic operation.
      pasteGroup = new ButtonGroup();
      operationGroup = new ButtonGroup();
      
      //Paste group
      pasteGroup.add(allRadio);
      pasteGroup.add(formulasRadio);
      pasteGroup.add(valuesRadio);
      pasteGroup.add(formatsRadio);
      pasteGroup.add(commentsRadio);
      pasteGroup.add(allExceptBordersRadio);
      pasteGroup.add(columnWidthsRadio);
      pasteGroup.add(formulasNumberFormatsRadio);
      pasteGroup.add(valuesNumberFormatsRadio);
      
      //Operation Group
      operationGroup.add(noneRadio);
      operationGroup.add(addRadio);
      operationGroup.add(subtractRadio);
      operationGroup.add(multiplyRadio);
      operationGroup.add(divideRadio);
   }


   @Override
   protected void initState() {
	   // Defaults are paste All with no operation, so both getter methods give their first code
	   // unless the user changes a radio.
	   this.allRadio.setSelected(true);
	   this.noneRadio.setSelected(true);
	   this.commentsRadio.setEnabled(true);     

	   // Only the paste radios get this listener; the operation radios never trigger
	   // itemStateChanged.
	   this.allRadio.addItemListener(this);
	   this.formulasRadio.addItemListener(this);
	   this.valuesRadio.addItemListener(this);
	   this.formatsRadio.addItemListener(this);
	   this.commentsRadio.addItemListener(this);
	   this.allExceptBordersRadio.addItemListener(this);
	   this.columnWidthsRadio.addItemListener(this);
	   this.formulasNumberFormatsRadio.addItemListener(this);
	   this.valuesNumberFormatsRadio.addItemListener(this);
   }


   @Override
   protected void applyPaste() {
	   CalcSheetView calcSheetView = (CalcSheetView)app.getBookView();
	   CalcViewFrame frame = CalcViewRegistry.getCurrentFrame();   	
	   // When editing is disabled, a warning is shown and nothing is pasted, but the sheet is
	   // repainted in both cases.
	   if(CalcViewAccessor.ViewModes.isEditingDisabled() ) {
		   MessageBox.showMessage((java.awt.Component) app, com.tf.calc.ui.UiResources.getMessage(52), frame.getApplicationName(), JOptionPane.WARNING_MESSAGE);	 
		   this.dispose();
	   } else {
		   dispose();
		   // Control states are read after dispose; the radio and check box selection is still
		   // held by their models.
		   pasteSpecial(getPasteType(), getOperationType(), skipBlanksCheck.isSelected(), transposeCheck.isSelected(), false);	
	   }
	   calcSheetView.getSheetView().repaint();       
   }

   @Override
   protected void cancel() {
      this.dispose();
   }
   
   /**
    * OperationType is disabled in case of 'Formats' or 'Comments' is selected.
    */
   public void itemStateChanged(ItemEvent itemevent) {
      Object obj = itemevent.getSource();
      // Events from other paste radios are ignored here, so the operation radios change only when
      // Formats or Comments gains or loses selection.
      if (obj == formatsRadio || obj == commentsRadio) {
         if (itemevent.getStateChange() == ItemEvent.SELECTED) {
            disableOperations();
         } else if (itemevent.getStateChange() == ItemEvent.DESELECTED) {
            enableOperations();
         }
      }
   }
   
   private void disableOperations() {
      // Disabling does not clear the operation group's selection, so getOperationType still
      // reports whichever operation was chosen before.
      this.noneRadio.setEnabled(false);
      this.addRadio.setEnabled(false);
      this.subtractRadio.setEnabled(false);
      this.multiplyRadio.setEnabled(false);
      this.divideRadio.setEnabled(false);
   }
   
   private void enableOperations() {
      this.noneRadio.setEnabled(true);
      this.addRadio.setEnabled(true);
      this.subtractRadio.setEnabled(true);
      this.multiplyRadio.setEnabled(true);
      this.divideRadio.setEnabled(true);
   }
   
   /**
    * 
    * @param pasteType
    * @param operationType
    * @param isSkipBlanks
    * @param isTranspose
    * @param isPasteLink
    */
   private void pasteSpecial(byte pasteType, byte operationType, boolean isSkipBlanks, boolean isTranspose, boolean isPasteLink) {
      // The wait cursor is set back only by the last line of this method, after the edit runs or
      // its exception is handled.
      app.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      
      CalcViewFrame frame = CalcViewRegistry.getCurrentFrame();
      ActiveSheet activeSheet = frame.getBook().getActiveSheet();
      PasteSpecialOptions options =  new PasteSpecialOptions();
      
      // The edit reads its inputs from this option map under the keys "bookView", "sheet",
      // "ranges" and "pasteSpecial"; the ranges are the active sheet's current selection.
      options.put( "bookView", frame.getBookView() );
      options.put( "sheet", activeSheet );
      options.put( "ranges", activeSheet.getSelection().getRanges() );
      
      com.tf.calcedit.edit.PasteSpecialOption pasteSpecialOption = new com.tf.calcedit.edit.PasteSpecialOption();
      pasteSpecialOption.setPasteType(pasteType);
      pasteSpecialOption.setOperationType(operationType);
      pasteSpecialOption.setTranspose(isTranspose);
      pasteSpecialOption.setSkipBlanks(isSkipBlanks);
      
      options.put("pasteSpecial", pasteSpecialOption);
      EditCommand pasteSpecialEdit = new PasteSpecialEdit();
      try {
          // If the edit cannot run, nothing happens and no message is shown.
          if ( pasteSpecialEdit.canExecute() ) {
              pasteSpecialEdit.execute( options );
              AbstractUndoableEdit undo = pasteSpecialEdit.getEdit();
              // Only a non-null undo step is posted, so an edit that produces none leaves the undo
              // history unchanged.
              if ( undo != null ) {
                  ((CalcEditBookView)frame.getBookView()).getUndoSupport().postEdit( undo );
              }
          }
      } catch (Exception e) {
          // Any Exception from the edit is printed and reported to the user through message 69
          // instead of reaching the caller.
          e.printStackTrace();
          com.tf.calc.ui.UiResources.showMessage(69);
      }
      
      app.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
   }

   /**
    * Returns byte type of paste by the state of radio button.
    * 
    * @return
    */
   private byte getPasteType() {
      // Radios are checked in order and the first selected one gives the code; with none selected
      // the result is 0, the same as All.
      if (allRadio.isSelected()) {
         return 0;
      } else if (formulasRadio.isSelected()) {
         return 2;
      } else if (valuesRadio.isSelected()) {
         return 3;
      } else if (formatsRadio.isSelected()) {
         return 4;
      } else if (commentsRadio.isSelected()) {
         return 5;
      } else if (allExceptBordersRadio.isSelected()) {
         return 7;
      } else if (columnWidthsRadio.isSelected()) {
         return 8;
      } else if (formulasNumberFormatsRadio.isSelected()) {
         return 9;
      } else if (valuesNumberFormatsRadio.isSelected()) {
         return 10;
      }
      return 0;
   }
   
   /**
    * return byte type of operation by the state of radio button.
    * 
    * @return
    */
   private byte getOperationType() {
      // Gives codes 11 through 15 for None, Add, Subtract, Multiply and Divide; with none selected
      // it falls back to 11, the same as None.
      if (noneRadio.isSelected()) {
         return 11;
      } else if (addRadio.isSelected()) {
         return 12;
      } else if (subtractRadio.isSelected()) {
         return 13;
      } else if (multiplyRadio.isSelected()) {
         return 14;
      } else if (divideRadio.isSelected()) {
         return 15;
      }
      return 11;
   }
}
