/*
 * Extends the base find dialog with a replace mode, switches its controls between a find layout
 * and a replace layout, and runs single and replace-all edits on the active sheet. Replace and
 * Replace All first register the dialog as the sheet's edit listener. editStarted, editPerformed
 * and editFinished then gather the resulting row and column size changes into undo edits.
 * closeDialog and the replace-all path remove that listener again. Two static fields keep the
 * replace text and the scope choice from one dialog instance to the next.
 */
package com.tf.calc.dlgs;

import com.tf.calc.CalcWindow;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.NamedIndex;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.event.DocumentEditEvent;
import com.tf.calc.event.DocumentEditListener;
import com.tf.calc.formula.parser.ParseError;
import com.tf.calc.ui.UiResources;
import com.tf.calc.undo.LineSizeUndo;
import com.tf.calc.undo.ReplaceAllCellsUndo;
import com.tf.calc.view.CalcSheetView;
import com.tf.calc.view.CellEditorView;
import com.tf.calcedit.exception.EditException;
import com.tf.calcview.dlgs.FindDialog;
import com.tf.calcview.edit.CellTextDocument;
import com.tf.calcview.ui.FilterMessages;
import com.tf.calcview.view.CalcViewAccessor;
import com.tf.ccdoc.RangeList;
import com.tf.common.control.MessageBox;
import com.tf.xcom.ccutil.MessageFormatter;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;

import javax.swing.JOptionPane;

/**
 * This is the Implementation of Find And Replace dialog box
 * 
 */
public class FindReplaceDialog
	extends FindDialog
	implements ActionListener,
	           ItemListener,
	           KeyListener,
	           DocumentEditListener {

	/**
	 * Byte values for the search scope; findNext stores the scope combo's selected index, or 0, in
	 * the inherited scope field.
	 */
	public static final byte SCOPE_SHEET     = 0;
	public static final byte SCOPE_BOOK      = 1;
	public static final byte SCOPE_SELECTION = 2;

	/**
	 * Shared by all instances, so it survives closing the dialog. It is filled from the replace
	 * field on close and after each replace, and the constructor puts it back into the replace
	 * field.
	 */
	private static String  lastFindText         = "";  ///< last received find text
        /**
         * whether first 'Find What:' Combo entry is selected.
         */
        private static boolean firstScopePreferred = true;

	private CalcWindow     application;    ///< current Application
	private boolean              replaceMode;    ///< flag toggled on click on replace / simple find

	/**
	 * Set only while the not-found message box is open, so that a second not-found result during
	 * that time does not open another box.
	 */
	private boolean              notFoundShown;  ///< used to work around double (after click on ok) messageboxes.

	private static final int     MODE_FIND       = 0;
	private static final int     MODE_REPLACE    = 1;

	/**
	 * Kept in step with replaceMode by the constructor and both show methods.
	 */
	private int                  mode            = MODE_FIND;

	// label text for the replace button
	private String               expandLabelText;

        private String[] titles;
	/**
	 * Builds either layout from the replaceMode flag. Replace mode shows the replace field, label
	 * and Replace All, and hides the scope controls. Find mode shows the scope combo with two
	 * entries.
	 */
	public FindReplaceDialog(boolean replaceMode, CalcWindow application, boolean p_Modality) {
		super(application, p_Modality);
		this.application = application;
		this.replaceMode = replaceMode;
                this.titles = com.tf.calc.ui.UiResources.getFindReplaceData();

		// load the replace button label
		expandLabelText = com.tf.calc.ui.UiResources.getStandardToolTip(12);
		if (replaceMode) {
			replaceButton.setText(expandLabelText);
		} else {
			// In find mode the trailing dots mark that the first click on this button only expands
			// the dialog into replace mode.
			replaceButton.setText(expandLabelText + "...");
		}

		// The cell text document is installed before the saved text is restored, so the restored
		// text goes into that document.
		replaceField.setDocument(new CellTextDocument());
		if (lastFindText != null) {
			replaceField.setText(lastFindText);
		}


		replaceButton.addActionListener(this);
		replaceAllButton.addActionListener(this);
		replaceButton.addKeyListener(this);
		replaceAllButton.addKeyListener(this);
		replaceField.addKeyListener(this);
		if (replaceMode) {
			setTitle(titles[0]);
			replaceField.setVisible(true);
			replaceAllButton.setVisible(true);
			scopeLabel.setVisible(false);
			scopeCombo.setVisible(false);
			replaceLabel.setVisible(true);
			mode = MODE_REPLACE;
		} else {
			setTitle(com.tf.calc.ui.UiResources.getStandardToolTip(11));
			scopeCombo.setVisible(true);
			scopeLabel.setVisible(true);
			scopeCombo.addItem(titles[1]);
			scopeCombo.addItem(titles[2]);
			// Index 0 or 1, as recorded by closeDialog the last time a dialog was closed.
			scopeCombo.setSelectedIndex(firstScopePreferred ? 0 : 1);
			scopeCombo.addItemListener(this);
			scopeCombo.addKeyListener(this);
		}
		replaceButton.setVisible(true);
		replaceField.addActionListener(this);
		setResizable(false);
		addWindowListener(new DialogWindowCloser(this));
	}


	/**
	 * Checks if this Dialog currently serves as replace Dialog.
	 *
	 * @return true, if in replace mode, false otherwise.
	 */
	public boolean isReplaceMode() {
		return replaceMode;
	}

	/**
	 * Turns this dialog into a replace dialog if it is not already.
	 */
	public void showReplaceMode() {
		// Does nothing if already in replace mode. Otherwise it shows the replace controls, hides
		// the scope controls and calls pack to resize the dialog for them.
		if (! replaceMode) {
			replaceButton.setText(expandLabelText);
			setTitle(titles[0]);
			scopeCombo.setVisible(false);
			scopeLabel.setVisible(false);
			replaceField.setVisible(true);
			replaceAllButton.setVisible(true);
			replaceLabel.setVisible(true);
			replaceMode = true;
			mode = MODE_REPLACE;
			replaceField.repaint();
			replaceField.requestFocus();
			pack();
		}
	}

	/**
	 * Turns this dialog into a find dialog if it is not already, and shows it.
	 */
	public void showFindMode() {
		// closeDialog runs first even when the layout does not change, so the replace text and
		// scope choice are saved and the edit listener is removed before the dialog is shown
		// again.
		closeDialog();
		if (replaceMode) {
			replaceButton.setText(expandLabelText + "...");
			setTitle(titles[3]);
			replaceField.setVisible(false);
			replaceAllButton.setVisible(false);
			replaceLabel.setVisible(false);
			scopeCombo.setVisible(true);
			scopeLabel.setVisible(true);
			replaceMode = false;
			mode = MODE_FIND;
			findField.requestFocus();
			pack();
		}
		setVisible(true);
	}

	/**
	 * Handles the dialog's buttons and text fields.
	 */
	public void actionPerformed(ActionEvent pEvent) {
		// get dialog settings
		boolean sheetScope = (searchByCombo.getSelectedIndex() == 0);
		// matchCase and matchWholeCell are inherited int flags; only the value 1 turns an option
		// on.
		boolean matchcase = (matchCase == 1);
		boolean matchcompleteword = ( matchWholeCell == 1);
		Object evtSource = pEvent.getSource();
		// The dialog registers as change listener for Replace and Replace All, so edits made by
		// Replace All are collected into one undo step through editStarted and editFinished.
		if (evtSource == replaceButton || evtSource == replaceAllButton) {
			// Registered before the replace runs, so every edit it makes reaches editStarted,
			// editPerformed and editFinished.
			application.getDocument2().setEventListener(DocumentEditListener.adapt(this));
		}
		// distribute actions depending on source
		if (evtSource == closeButton) {
			closeDialog();
		} else if (evtSource == findNextButton) {
			findNext(sheetScope, matchcase, matchcompleteword);
		} else if (evtSource == replaceButton) {
		    findOrReplace(false);
		} else if (evtSource == findField || evtSource == replaceField) {
                    // repeat the find on a simple 'enter'
			findNext(sheetScope, matchcase, matchcompleteword);
		}
		// Checked apart from the chain above. On a protected sheet it shows a warning and replaces
		// nothing.
		if(evtSource == replaceAllButton) {
			if (CalcViewAccessor.ViewModes.isSheetProtected()) {
				MessageBox.showMessage(application.getBookView(),
				      UiResources.getMessage(52),
				      application.getApplicationName(),
				      JOptionPane.WARNING_MESSAGE);
			} else {
				searchDocument(sheetScope, matchcase, matchcompleteword, false);
			}
		}
	}

	protected void findNext(boolean sheetScope, boolean matchcase, boolean matchcompleteword) {
		// While in replace mode the scope combo is hidden, so the search always uses scope 0.
		scope = (scopeCombo != null && scopeCombo.isVisible()) ? (byte)scopeCombo.getSelectedIndex() : 0;
		findField.requestFocus();
		super.findNext(sheetScope, matchcase, matchcompleteword);
	}

	/**
	 * Does an actual search and or replace.
	 */
	public void findOrReplace(boolean expertMode) {
		// do refusal of operation first.
		if (CalcViewAccessor.ViewModes.isSheetProtected()) {
			MessageBox.showMessage(application.getBookView(),
					  UiResources.getMessage(52),
					  application.getApplicationName(),
					  JOptionPane.WARNING_MESSAGE);
		} else {
			    // get dialog settings
				boolean sheetScope = (searchByCombo.getSelectedIndex() == 0);
				boolean matchcase = (matchCase == 1);
				boolean matchcompleteword = ( matchWholeCell == 1);

				// In find mode the first Replace click only expands the dialog; the next click
				// performs the replacement.
				if (! replaceMode) {
					// if we aren't already in replace mode we should expand it.
					showReplaceMode();
				} else {
					CalcDocument doc = (CalcDocument) application.getBook();
					SheetDocument sheet = (SheetDocument) doc.getSheet(doc.getActiveSheetIndex());
					// The line-size undo is taken before replaceInRange, so it can be posted if
					// the replacement fails partway.
					LineSizeUndo undoInfo = new LineSizeUndo((CellEditorView) application.getBookView().getActiveView(),
					            application.getDocument2(),
					            application.getDocument2().getSelection().getActiveRow(),
					            application.getDocument2().getSelection().getActiveColumn(),
					            application.getDocument2().getSelection(),
					            null);
					undoInfo.recordBefore();
					CalcSheetView bookView = (CalcSheetView)application.getBookView();
					try {
			                    NamedIndex indexContainer = new NamedIndex();
			                    // Replaces starting from the current cell; indexContainer.index is
			                    // left at 0 when no match is found.
			                    sheet.replaceInRange(sheetScope, matchcase, matchcompleteword, findField.getText(), replaceField.getText(),
					              sheet.getCurrentRow(), sheet.getCurrentColumn(), indexContainer, expertMode );
					    // used to work around double (after click on ok) messageboxes.
					    if (indexContainer.index == 0) {
						if (notFoundShown == false) {
						    notFoundShown = true;
						    String strMsg = FilterMessages.getString( "ID_MSG_NOT_FOUND_CELL" );
						    MessageBox.showMessage((Component)application, strMsg, getApplicationName(), JOptionPane.WARNING_MESSAGE);
						    notFoundShown = false;
						}
						replaceField.requestFocus();
					    }
					    // Scrolls the view to the active cell of the sheet's selection after the
					    // replacement.
					    application.getBookView().showCell( application.getBookView().getActiveView(), doc.getActiveSheetIndex(), sheet.getSelection().getActiveCell());
					    replaceField.requestFocus();
					} catch (ParseError e) {
			            // On a parse error the before state is still posted as an undo step, and
			            // the error is then shown to the user.
			            undoInfo.recordAfter();
						bookView.getUndoSupport().postEdit(undoInfo);
						CalcSheetView.showParseError((Component) application, e);
					} catch (com.tf.calcedit.exception.EditException e) {
                        undoInfo.recordAfter();
						bookView.getUndoSupport().postEdit(undoInfo);
						// The posted step is undone at once, which rolls back what the failed
						// replace changed. If handleEditException returns false, the replace is
						// tried again with expertMode set to true.
						application.getActiveUndoManager().undo();
						if (!((CellEditorView) application.getBookView().getActiveView()).handleEditException(e)) {
						    // continue presetting the new RangeList.
						    findOrReplace( true);
						}
					}
					application.getBookView().getActiveView().repaint();
				}

				// Both texts are saved after every attempt on an unprotected sheet, whether or not
				// it found anything.
				findText = findField.getText();
				lastFindText = replaceField.getText();
		}
	}

	/**
	 * Replaces all matches and reports how many were found.
	 */
	private void searchDocument(boolean sheetScope, boolean matchcase, boolean matchcompleteword, boolean expertmode ) {
		// Replace All works on the whole active sheet document; the scope argument is only passed
		// on to the retry call.
		SheetDocument sheet = application.getDocument2();
		try{
			// Returns the number of matches replaced, for example 3, which is then formatted into
			// the result message.
			int searchCount = sheet.replaceAll( matchcase, matchcompleteword, findField.getText(), replaceField.getText(), expertmode );

			if( searchCount == 0 )
			{
				if (notFoundShown == false)
				{
					notFoundShown = true;
					String strMsg = FilterMessages.getString( "ID_MSG_NOT_FOUND_CELL" );
					MessageBox.showMessage((Component)application, strMsg, getApplicationName(), JOptionPane.WARNING_MESSAGE);
					notFoundShown = false;
				}
				replaceField.requestFocus();
			}
			else
			{
				MessageBox.showMessage( this,
				  MessageFormatter.format( UiResources.getMessage(62),
				  "" + searchCount),
				  getApplicationName(),
				  JOptionPane.WARNING_MESSAGE);
			}
			application.getBookView().getActiveView().repaint();
			// Removes the edit listener so later edits made outside this dialog are not gathered
			// into its undo.
			sheet.setEventListener(null);
		    }catch( ParseError e )
		    {
		    	// Posts whatever undo the edits collected before the parse error.
		    	editFinished(null);
		    	sheet.setEventListener(null);
				CalcSheetView.showParseError((Component) application, e);
		    }catch( EditException e )
		    {
		    	editFinished(null);
		    	sheet.setEventListener(null);
				// Rolls back the failed edit. If handleEditException returns false, the listener
				// is added again because it was just removed, and the call repeats with expertmode
				// set to true.
				application.getActiveUndoManager().undo();
				if (!((CellEditorView) application.getBookView().getActiveView()).handleEditException(e))
				{
				    // continue presetting the new RangeList.
					sheet.setEventListener(DocumentEditListener.adapt(this));
					searchDocument( sheetScope, matchcase, matchcompleteword, true );
				}
		    }
		    findText = findField.getText();
		    lastFindText = replaceField.getText();
	}

	/**
	 * Provides additonal on close actions.
	 */
	protected void closeDialog() {
		// Saves the replace text into the static field before the inherited close runs.
		lastFindText = replaceField.getText();
		super.closeDialog();
		application.getDocument2().setEventListener(null);
		if (scopeCombo != null) {
			// Records whether the first scope entry was selected, so the next dialog opens with
			// the same choice.
			firstScopePreferred =   scopeCombo.getSelectedIndex() == 0;
		}
	}

	/**
	 * Overrides the inherited key-command hook with an empty body.
	 */
	protected void handleKeyCommand() {
	}

	  /* ========================= DocumentEditListener =========================== */

	  /**
	   * Starts collecting the undo edits of a replace.
	   */
	  public final void editStarted(DocumentEditEvent event) {
	      CellEditorView cellEditor = (CellEditorView) application.getBookView().getActiveView();
	      SheetDocument newDoc = (SheetDocument) event.getSource();
	      // Opens a compound undo over a clone of the selection. Line-size edits that arrive
	      // before editFinished are added to it.
	      pendingUndoEdit = new ReplaceAllCellsUndo(cellEditor, newDoc, (RangeList) newDoc.getSelection().clone() );
	  }

	  /**
	   * Ends and posts the collected undo edit, if any.
	   */
	  public final void editFinished(DocumentEditEvent event) {
	      CalcSheetView sheetView = (CalcSheetView)((CellEditorView) application.getBookView().getActiveView()).getSheetView();
	      // Ends and posts the compound undo only if one is open. Clearing it afterwards means
	      // later size edits are posted one by one.
	      if(pendingUndoEdit != null) {
	          pendingUndoEdit.end();
	          sheetView.getUndoSupport().postEdit(pendingUndoEdit);
	          pendingUndoEdit = null;
	      }
	  }

	  /**
	   * Records a line size change for undo.
	   */
	  public final void editPerformed(DocumentEditEvent event) {
	      CellEditorView cellEditor = (CellEditorView) application.getBookView().getActiveView();
	      CalcSheetView sheetView = (CalcSheetView)cellEditor.getSheetView();
	      SheetDocument newDoc = (SheetDocument) event.getSource();
	      LineSizeUndo lineSizeUndo = new LineSizeUndo( cellEditor,
	    		                                        newDoc,
	                                                    event.getFirstRow(),
	                                                    event.getFirstColumn(),
	                                                    event.getLastRow(),
	                                                    event.getLastColumn(),
	                                                    event.getEditType(),
	                                                    event.getOldSize(),
	                                                    event.getNewSize(),
	                                                    event.getNewSize(),
	                                                    newDoc.getSelection(),
	                                                    null );

	      // While a compound undo is open, the size change joins it and is undone with the whole
	      // operation; otherwise it becomes its own undo step.
	      if(pendingUndoEdit != null) {
	          pendingUndoEdit.addEdit(lineSizeUndo);
	      } else {
	          sheetView.getUndoSupport().postEdit(lineSizeUndo);
	      }
	  }

	  private ReplaceAllCellsUndo pendingUndoEdit = null;

	  protected String getApplicationName(){
            return application.getApplicationName();
        }

	  /**
	   * Package-level access to the dialog's window for helper classes in the same package.
	   */
	  static CalcWindow getApplication(FindReplaceDialog dialog) {
	      return dialog.application;
	  }
}
