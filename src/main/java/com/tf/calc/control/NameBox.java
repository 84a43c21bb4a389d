/*
 * An editable combo box that shows the name or address of the current selection, lists defined
 * names, and lets the user jump to a name or define one. propertyChange sends selection, active
 * window and drag events to updateDisplay. During a drag it shows the selection size; otherwise it
 * shows overrideText, or a matching defined name, or the active cell address, found by
 * updateFromSelection. setEditorText records the full text in previousText and shows it truncated
 * to 19. Enter in keyPressed validates the typed text, then either remembers the range it resolves
 * to or defines a named range over the current selection with an undoable NameEdit. Choosing an
 * item in itemStateChanged resolves the name and selects its range. Escape restores previousText.
 */
package com.tf.calc.control;

import com.tf.calc.view.CellEditorView;
import com.tf.calcview.view.BaseBookView;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.DefinedName;
import com.tf.ccdoc.SelectionDisplay;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.DialogHost;
import com.tf.chart.action.ChartSelectionListener;
import com.tf.chartview.view2.ChartSelection;
import com.tf.common.control.MessageBox;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.util.CalcViewListener;
import com.tf.calcview.util.ViewUtils;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.view.CalcSheetView;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CellRange;
import com.tf.ccdoc.RangeList;
import com.tf.ccfilter.ptgs.Ptgs;
import com.tf.calc.formula.FormulaScanner;
import com.tf.calc.formula.FormulaParser;
import com.tf.calc.formula.parser.ParseError;
import com.tf.calc.ui.UiResources;
import com.tf.calc.undo.NameEdit;
import com.tf.calcedit.exception.EditException;
import com.tf.xcom.format.parser.TokenReader;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class NameBox extends JComboBox implements ItemListener, FocusListener, KeyListener, CalcViewListener,
		SelectionDisplay, ChartSelectionListener {

	/**
	 * The combo's editor component, cast to JTextField; all key, focus and mouse handling attaches
	 * to it.
	 */
	private JTextField editorField = null;

	/**
	 * The last full text passed to setEditorText. Escape restores it, and Enter and item selection
	 * treat text equal to it, ignoring case, as unchanged.
	 */
	private String previousText = "";

	/**
	 * Set when Enter's text resolves to a range, and cleared at each validated Enter.
	 * itemStateChanged falls back to it when a name has no formula.
	 */
	private transient CellRange parsedFormula = null;

	private transient Runnable deferredAction = null;

	private transient boolean focusGranted = true;

	private boolean dragSelecting = false;

	/**
	 * When non-null, updateDisplay shows this text instead of describing the selection;
	 * clearOverrideText resets it.
	 */
	private transient String overrideText = null;

	private CalcViewFrame calcView;

	public NameBox(CalcViewFrame calcView){
		super();
		this.calcView = calcView;
		initEditor();
	}

	private void initEditor(){
		setEditable(true);
        addItemListener(this);
        editorField = (JTextField) getEditor().getEditorComponent();
        editorField.setBorder(null);
        editorField.setColumns(11);
        editorField.addKeyListener(this);
        editorField.setHorizontalAlignment(SwingConstants.CENTER);
        editorField.addFocusListener(this);
        editorField.addMouseListener(new ReleaseListener(this));
        setModel(new ListComboModel(this, null));
	}

	public static List listNames(CalcViewFrame calcView) {
	    // Returns null when there is no frame or no book, so callers must expect null.
	    if (calcView == null) {
	        return null;
	    }
	    CalcDocument book = (CalcDocument) calcView.getBook();
	    if (book != null) {
	        DefinedName[] names = book.getDefinedNames();
	        ArrayList nameList = new ArrayList(names.length);
	        int i;
	        DefinedName nm;
	        byte[] formulaBuffer;
	        boolean isVolatile;
	        CellRange range;
	        // names local to the active sheet come first
	        for (i = 0; i < names.length; i++) {
	            nm = names[i];
	            formulaBuffer = nm.getFormula();
	            // A name is skipped when it has no formula, is hidden, is a macro, references
	            // something volatile, yields no range, or has a range type with every bit of
	            // 0xFF00 set.
	            if (formulaBuffer == null || nm.isHidden() || nm.isMacro()) {
	                continue;
	            }
	            isVolatile = FormulaScanner.referencesVolatile(book, formulaBuffer);
	            range = CellRange.fromFormula(book, formulaBuffer);
	            if (isVolatile) {
	                continue;
	            }
	            if (range == null || (range.getType() & 0xff00) == 0xFF00) {
	                continue;
	            }
	            // Sheet-local names store a 1-based sheet index, so with active sheet index 2 only
	            // names with index 3 are taken here; index 0 marks a workbook-level name.
	            if (nm.getSheetIndex() == book.getActiveSheetIndex() + 1) {
	                nameList.add(nm.getName());
	            }
	        }
	        // then workbook-level names not already listed
	        for (i = 0; i < names.length; i++) {
	            nm = names[i];
	            formulaBuffer = nm.getFormula();
	            if (formulaBuffer == null || nm.isHidden() || nm.isMacro()) {
	                continue;
	            }
	            isVolatile = FormulaScanner.referencesVolatile(book, formulaBuffer);
	            range = CellRange.fromFormula(book, formulaBuffer);
	            if (isVolatile) {
	                continue;
	            }
	            if (nm.getSheetIndex() != 0) {
	                continue;
	            }
	            if (range == null || (range.getType() & 0xff00) == 0xFF00) {
	                continue;
	            }
	            // A workbook name is skipped when an equal, case-sensitive name already came from
	            // the active sheet.
	            if (!nameList.contains(nm.getName())) {
	                nameList.add(nm.getName());
	            }
	        }
	        // Sorting by natural string order merges the two groups, so local names are not kept
	        // first in the result.
	        Collections.sort(nameList);
	        return nameList;
	    }
	    return null;
	}

	public void focusGained(FocusEvent e) {
		focusGranted = true;

		if (null == calcView.getBook()) {
			return;
		}

		String text = editorField.getText();
		// listNames cannot return null here, because the book was checked above. Text that is not
		// a listed name is put back after setSelectedItem(null), so the user's typing survives.
		if (! (listNames(calcView).contains(text)) ) {
		    setSelectedItem(null);
			editorField.setText(text);
		}
	}


	public void focusLost(FocusEvent e) {

		// Collapses the selection to the start. The display is then resynced from the sheet
		// selection, which drops any unsubmitted typing.
		editorField.setSelectionStart(0);
		editorField.setSelectionEnd(0);

		CalcViewFrame calcView = CalcViewRegistry.getCurrent();
		if (calcView == null) {
			return;
		}
		BaseBookView sheetView = calcView.getBookView();
		if (sheetView == null) {
			return;
		}
		if (sheetView.getDocument() == null) {
            return ;
		}
		editorField.setHorizontalAlignment(SwingConstants.CENTER);
        ActiveSheet ss = sheetView.getActiveSheet();
        updateFromSelection(ss.getSelection());

		sheetView.repaint();
	}


	private boolean isDuplicateName(String n){
		return false;
	}

	public void keyReleased(KeyEvent ke) {
	}

	public void keyTyped(KeyEvent ke) {
	}

	public void keyPressed(KeyEvent ke) {

		// Only Escape and Enter do anything; every other key returns at once.
		CalcSheetView sheetView = (CalcSheetView) calcView.getBookView();
		if (sheetView == null) {
			return;
		}
		ActiveSheet ss = sheetView.getActiveSheet();

		int key = ke.getKeyCode();
		if (key == KeyEvent.VK_ESCAPE) {
			editorField.setText(previousText);
			sheetView.requestFocus();
			return;
		} else if (key != KeyEvent.VK_ENTER) {
			return;
		}

		String text = editorField.getText();
		String trimmedText = text.trim();
		// Entering the text already shown, ignoring case and surrounding spaces, only returns
		// focus to the sheet.
		if (previousText.equalsIgnoreCase(trimmedText)) {
			sheetView.requestFocus();
			return;
		}

		CalcDocument doc = (CalcDocument)sheetView.getDocument();

        boolean legalFormula = false;
        try {
            // legalFormula is true only when "=" plus the text parses and classifyFormula returns
            // 0; any exception leaves it false.
            if (FormulaScanner.classifyFormula(doc, doc.getFormulaSupport().getParser().parse("=" + trimmedText)) == 0) {
            	legalFormula = true;
            }
        } catch (Exception exc) {
            // text that does not parse is not a legal formula
        }

        String[] ret = doc.parseSheetReference(doc, trimmedText);

        // Rejected when parseSheetReference gives null, or gives that marker while the text is not
        // a legal formula. The message is shown and the editor text is left as typed.
        if (ret == null || (ret[0] == "INVALID_FIRST_CHAR" && (!legalFormula))) {
        	MessageBox.showMessage((Component) calcView, UiResources.getMessage(14), calcView.getApplicationName(), 0);
            return;
        }


		parsedFormula = null;

		if (isDuplicateName(text)) {
			return;
		}

		CellRange addr = null;

		if (doc != null) {
			byte[] tokens;

			int ptrIndex = -1;
			try {
				// Print_Area is looked up in the active sheet's scope (sheet index plus one) and
				// created there with no formula when missing.
				if (trimmedText.equalsIgnoreCase("Print_Area")) {
					ptrIndex = doc.indexOfName("Print_Area", doc.getActiveSheetIndex() + 1);
					if (ptrIndex == -1) {
		                ptrIndex = doc.addNameRecord("Print_Area", null, doc.getActiveSheetIndex() + 1,(short) 0);
		            }
				} else {
					tokens = doc.getFormulaSupport().getParser().parse("=" + trimmedText,
							FormulaParser.MODE_ALT, true);

					addr = doc.getFormulaSupport().getResolver().toRange( tokens, doc.getActiveSheetIndex() );
					// read the name index from the parsed name token
					TokenReader ptrs = new TokenReader(tokens);
					ptrs.skip(2);
					if ( Ptgs.isExternalName(ptrs.readToken()) ) {
						ptrs.skip(2);
						ptrIndex = ptrs.readShort();
					} else {
						// Here the stored value is 1-based, so a read of 5 gives name index 4; the
						// external-name branch uses its value unchanged.
						ptrIndex = ptrs.readShort() - 1;
					}
				}
			} catch (ParseError pe) {
				setEditorText(previousText);
				String msgString = UiResources.getInvalidNameMessage();
				MessageBox.showMessage(calcView.getBookView(),
	                    msgString,
	                    calcView.getApplicationName(),
	                    2);
				return;
			}

			// Text that resolves to a range is only remembered in parsedFormula. No name is
			// defined, and the selection does not move here.
			if (addr instanceof CellRange) {
				parsedFormula = addr;
			} else {

				int range = doc.getCurrentSheet().getShapeSelection().getCount();

				// No name is defined while shapes are selected on the current sheet.
				if (range > 0) {
					return;
				}

				// The selection is cloned so the new name gets its own range object rather than
				// the sheet's live selection.
				CellRange curRangeSheet = (CellRange) ((CellRange) doc.getSheet(doc.getActiveSheetIndex()).getSelection()).clone();
				curRangeSheet.setBook( doc );

				try {
					CellEditorView editor = sheetView.getSheetView();
					SheetDocument sheetModel = (SheetDocument) ss;
					// The NameEdit is created before the name is added, so it holds the state to
					// undo to.
					NameEdit edit = new NameEdit(editor, sheetModel, ptrIndex, doc.getDefinedName(ptrIndex)
							.getName(), true);

					int maxT;
					if (trimmedText.equalsIgnoreCase("Print_Area")) {
						if(doc.getSheet(doc.getActiveSheetIndex()).getSelection().isSingleCell() ){
							// A single-cell print area needs confirmation; any answer other than 0
							// cancels without adding the name.
							if(MessageBox.showConfirm(calcView.getBookView(), UiResources.getSingleCellPrintWarning(), calcView.getApplicationName(), 2) != 0){
								return;
							}
						}
						maxT = doc.addNamedRangeAt( "Print_Area", doc.getActiveSheetIndex() + 1, curRangeSheet);
	                } else {
	                	maxT = doc.addNamedRange( trimmedText, curRangeSheet);
	                }

	                // An add result of -1 rejects the name: the previous text is restored and the
	                // invalid-name message shown.
	                if ( maxT == -1 ) {
						editorField.setText(previousText);
						String msgString = UiResources.getInvalidNameMessage();
						MessageBox.showMessage(calcView.getBookView(),
	                            msgString,
	                            calcView.getApplicationName(),
	                            2);
						return;
					}

					setEditorText(trimmedText);
					sheetView.requestFocus();

					// Redo data is captured after the name exists; the edit is then posted so undo
					// can revert the addition.
					edit.captureRedoData(ptrIndex);

					sheetView.getUndoSupport().postEdit(edit);
				}
				catch (EditException ex) {
					// When the exception is handled, the previous text is restored; otherwise the
					// typed text stays. Either way focus returns to the sheet.
					if (sheetView.getSheetView().handleEditException(ex)) {
						setEditorText(previousText);
					}
					else {
						setEditorText(trimmedText);
					}
					sheetView.requestFocus();
				}
				return;
			}
		}
	}

	public final void setEditorText (String itemText) {
		if (editorField != null) {
			previousText = itemText;
			// previousText keeps the full text while the field shows at most 19 characters of it.
			editorField.setText(new TruncatedText(itemText, 19).toString());
		}
	}

	public void configureEditor(ComboBoxEditor comboBoxEditor, Object obj) {

	}

	public void itemStateChanged(ItemEvent event) {
		// Only SELECTED events act, and an item equal to previousText, ignoring case, is ignored.
		if ( event.getStateChange() == ItemEvent.SELECTED ) {

			if (previousText.equalsIgnoreCase(event.getItem().toString())) {
				return;
			}

			BaseBookView bv = calcView.getBookView();

			String text = (String) event.getItem();
			if (!text.equalsIgnoreCase(editorField.getText())) {
				editorField.setText(text);
			}

			CalcDocument doc = (CalcDocument)bv.getDocument();

            if (doc == null) {
            	return;
            }

			byte[] f = null;

            // The name is looked up first in the active sheet's scope, then at workbook level (0),
            // the same two scopes listNames uses.
            f = doc.getFormulaBytes(text, doc.getActiveSheetIndex() + 1);

            if (f==null)
            {
            	f=doc.getFormulaBytes(text, 0);
            }
            CellRange addr = null;

            // A name with no formula falls back to parsedFormula from the last Enter; if that is
            // also null, nothing is selected.
            if (f == null) {
                if ( parsedFormula == null) {
                    return;
                } else {
                	addr = parsedFormula;
                }
            } else {
            	addr = CellRange.fromFormula(doc, f);
            }

            if (addr != null)
            {
            	bv.selectRange(bv.getCurrentView(), addr);
                bv.requestFocus();
            }
		}
	}


	private final void updateFromSelection(RangeList rl) {
	    CalcDocument sheet = (CalcDocument)calcView.getBook();
		CcDocumentRowRange range;
		// Only a single-area selection is matched against names; the first matching name in
		// defined-name order wins.
		if ( rl.getCount() == 1 ) {
			range = rl.getFirstArea();
			DefinedName[] names = sheet.getDefinedNames();
			DefinedName nm;
			CellRange na;
			boolean match;
			for (int i = 0; i < names.length; i++) {
				nm = names[i];
				byte[] f = nm.getFormula();
				if (f != null) {
					// When the first cell is merged, a name covering just that cell also matches,
					// as well as one covering the whole area.
					if (sheet.getCurrentSheet().getCellStyle(range.getFirstRow(), range.getFirstColumn()).isMerged()) {
						match = DialogHost.matchesRange(sheet, f, sheet.getActiveSheetIndex(), range.getFirstRow(), range.getFirstColumn(), range.getFirstRow(), range.getFirstColumn());
						match = match || DialogHost.matchesRange(sheet, f, sheet.getActiveSheetIndex(), range.getFirstRow(), range.getFirstColumn(), range.getLastRow(), range.getLastColumn());
					} else {
						match = DialogHost.matchesRange(sheet, f, sheet.getActiveSheetIndex(), range.getFirstRow(), range.getFirstColumn(), range.getLastRow(), range.getLastColumn());
					}

					if (match) {
						na = sheet.getFormulaSupport().getResolver().toRange(f, sheet.getActiveSheetIndex());
						// A match counts only when the name's formula resolves to a single-area
						// range.
						if (na != null && na.getCount() == 1) {
							setEditorText(nm.getName());
							return;
						}
					}
				}
			}
		}

		// Without a matching name, the address of the cell area at the active cell is shown.
		range = sheet.getCurrentSheet().getCellArea(rl.getActiveRow(), rl.getActiveColumn());
		setEditorText( CcDocumentRowRange.formatAddress(range.getFirstRow(), range.getFirstColumn(), true, true, false, 0, 0) );
	}

	public void updateDisplay() {
		CalcBook book = calcView.getBook();
		if (book != null) {
			if (!isEnabled()) {
				setEnabled(true);
			}
			ActiveSheet ss = book.getCurrentSheet();
			if (dragSelecting) {
				CcDocumentRowRange range = ss.getSelection().getFirstArea();
				int firstRow = range.getFirstRow();
				int firstCol = range.getFirstColumn();
				int lastRow = range.getLastRow();
				int col = range.getLastColumn();
				// Rows 2 to 4 and columns 1 to 2 show "3R x 2C".
				int rowCount = lastRow - firstRow + 1;
				int colCount = col - firstCol + 1;
				// A one-cell drag leaves the text unchanged.
				if (rowCount == 1 && colCount == 1) return;
				String selSizeString = "" + rowCount + "R" + " x " + colCount +"C";
				setEditorText(selSizeString);
			} else {
				if (overrideText == null) {
					updateFromSelection(ss.getSelection());
				} else {
					setEditorText(overrideText);
				}
			}
		} else {
			// With no book, the box is blanked and disabled; the next call with a book re-enables
			// it.
			setEditorText("");
			setEnabled(false);
		}
	}

	public void refresh() {
		updateDisplay();
	}

	JTextField getEditor2() {
		return editorField;
	}

	static Runnable getDeferredAction(NameBox box) {
		return box.deferredAction;
	}

	static void setDeferredAction(NameBox box, Runnable action) {
		box.deferredAction = action;
	}

	static boolean isFocusGranted(NameBox box) {
		return box.focusGranted;
	}

	static void setFocusGranted(NameBox box, boolean granted) {
		box.focusGranted = granted;
	}

	static CalcViewFrame getCalcView(NameBox box) {
		return box.calcView;
	}

	public void clearOverrideText() {
	    overrideText = null;
	}
	public void propertyChange(final PropertyChangeEvent evt) {
		final String name = evt.getPropertyName();
		if (ViewUtils.isSelectionProperty(name) || name == "activeWindow") {
			updateDisplay();
		} else if (name == "selectionDragStarted") {
			// dragSelecting is true only when the new value is Boolean.TRUE; any other value ends
			// drag mode before the display refreshes.
			dragSelecting = evt.getNewValue() == Boolean.TRUE;
			updateDisplay();
		}
	}

	public void onSelectionChanged(ChartSelection selection) {
	}
}
