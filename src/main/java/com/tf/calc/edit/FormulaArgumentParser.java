/*
 * Splits the formula being typed into its function name and arguments and finds which argument
 * holds the caret. Each public query first re-reads the text and caret, from the formula text area
 * if it has focus and otherwise from the active cell editor. It then runs splitSegments, which
 * fills currentSegments and argumentIndex. These fields, with text and caretPos, are shared and
 * overwritten by every call. splitOuterSegments then descends, one call level at a time, into the
 * argument under the caret, rewriting text and caretPos to that argument each time.
 */
package com.tf.calc.edit;

import com.tf.calc.CalcDocumentView;
import com.tf.calc.CalcWindow;
import com.tf.calcedit.view.CalcEditBookView;
import com.tf.calcedit.view.CalcEditTextPane;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.control.text.CaretTextComponent;
import com.tf.xcom.format.LocaleSymbols;

import java.util.ArrayList;

import javax.swing.JTextArea;

public class FormulaArgumentParser {
	private int caretPos;
	private int segmentStart;
	private String text;
	/**
	 * One list of segments per call level, outermost first, filled by splitOuterSegments.
	 */
	private ArrayList segments;
	private ArrayList currentSegments;
	private int argumentIndex;
	private boolean braced;
	/**
	 * Argument separator.
	 */
	private char separator = (new LocaleSymbols()).getListSeparator();
	
	
	public ArrayList getArguments() {			
		readEditorText();		
		splitSegments();
		return currentSegments;
	}
	
	
	public int getArgumentIndex() {
		readEditorText();
		splitSegments();
		return argumentIndex;
	}
	
	public boolean isBraced() {
		return braced;
	}
	
	private void readEditorText() {
		CalcWindow window = (CalcWindow)CalcViewRegistry.getActive();
		JTextArea area = 
			((CalcDocumentView)window.getMainBean())
				.getController().getTextArea();

		if (area.hasFocus()) {
			caretPos = area.getCaret().getDot();
			text = area.getText();
			
		} else {			
			CaretTextComponent comp = 
				((CalcEditTextPane)window.getBookView().getActiveView())
				 	.getEditor().getTextField(); 

			caretPos = comp.getCaret().getDot();
			text = comp.getText();			
		}
		
		// Braces are stripped so the text splits like plain text. The caret moves back one
		// character for the removed '{' and is clamped to the shorter text when '}' is removed
		// too.
		if (text.startsWith("{")) {
			if (caretPos > 0)
				caretPos--;
			
			if (text.endsWith("}")) {
				braced = true;
				text = text.substring(1, text.length() - 1);
				caretPos = Math.min(caretPos, text.length());
			} else
				text = text.substring(1, text.length());
		}
	}
	
	
	
	public ArrayList getArgumentsForCaret() {
		readEditorText();		
		splitSegments();
				
		boolean editing = ((CalcEditBookView)CalcViewRegistry
			.getActive().getBookView()).isEditing();
		
		// At caret 0 while a cell is being edited, the caller gets a one-element list holding null
		// instead of segments.
		if (caretPos == 0 && editing) {
			currentSegments = new ArrayList(); 
			currentSegments.add(null);
			return currentSegments;

		} else {		
			splitOuterSegments();
		}
		
		// The last list is the innermost call level that contains the caret.
		return (ArrayList)segments.get(segments.size() - 1);
	}
		

	public ArrayList splitOuterSegments() {
		readEditorText();
		splitSegments();
		
		segments = new ArrayList();
		segments.add(currentSegments);
		
		boolean inFirst = false;
		
		text = (String)currentSegments.get(argumentIndex);
		
		if (text.indexOf('(') != -1)
			inFirst = true;
		
		while (inFirst) {
			int inc;
			// shift the caret into the nested argument
			caretPos -= segmentStart;
			// With segmentStart already removed, this subtracts each argument between the function
			// name and the current one, plus one separator each, so caretPos becomes an offset
			// into the nested argument's own text.
			for (int i = 1; i < argumentIndex; i++) {
				inc = ((String)currentSegments.get(i)).length() + 1;
				caretPos -= inc;				
			}
			
			splitSegments();
			segments.add(currentSegments);		
			inFirst = false;
			
			text = (String)currentSegments.get(argumentIndex);
			
			if (text.indexOf('(') != -1)
				inFirst = true;	
		}
		
		return segments;
	}
	
	
	/**
	 * Splits the text into argument segments and records the index
	 * of the segment at the caret position.
	 */
	private void splitSegments() {
		// Example with ',' as separator: '=SUM(A1,B2)' gives SUM, A1, B2, and segment 0 is the
		// function name, uppercased by addSegment. A caret at index 8, before B, is met at level 1
		// after two segments were added, so argumentIndex is 2.
		currentSegments = new ArrayList();
		char[] molecules = text.toCharArray();
		char[] segment = new char[molecules.length];
		int length = 0;
		int level = 0;
		// nested turns true inside a second-level parenthesis, so separators there don't split;
		// its characters, brackets included, stay in one argument.
		boolean nested = false;
		int bracing = 0;

		
		if (molecules.length == caretPos)
			argumentIndex = 0;
		
		for (int i = 0; i < molecules.length; i++) { 
		
			if (i == caretPos)	
				if (level == 0)				
					argumentIndex = 0;
				else
					argumentIndex = currentSegments.size();
			
			char mol = molecules[i];
						
			// a leading '=' is skipped
			if (i != 0 || mol != '=') {
		
				if (mol == '{') { // no separators inside
					bracing = 1; 	    		
				} else if (mol == '}') {
					bracing = 0;	    		 	    		
				} else if (mol == '(') {
					level++;
					
					if (level == 1) {
						addSegment(segment, length, true);
						length = 0;
						segmentStart = i + 1;
	
					} else if (level > 1) {
						nested = true;
					}
				} else if (mol == ')') {
					level--;

					if (level == 0 && bracing == 0) {
						addSegment(segment, length, false);	    		 
						length = 0;
					} else
					if (level == 1) {
						nested = false;
					}

				} else if (mol == separator && !nested && bracing == 0) {
					addSegment(segment, length, false);
					length = 0;
				}

				if (bracing != 0 || isSeparatorAllowed(nested, mol))
					segment[length++] = mol;
			}
		}
		
		// An unclosed call keeps its last argument, or an empty string if nothing follows the last
		// separator, and a caret at the very end selects it.
		if (level != 0) {

			if (length == 0) {
				currentSegments.add("");

			} else 				
				if (segment.length != 0)
					addSegment(segment, length, false);
							
			if (molecules.length == caretPos)
				argumentIndex = currentSegments.size() - 1;
		}
	}
		
	
	
		
	private void addSegment(char[] segment, int length, boolean toplevel) {
		char[] chars = new char[length];
		System.arraycopy(segment, 0, chars, 0, length);
		String part = String.valueOf(chars);
		
		if (toplevel)
			currentSegments.add(part.toUpperCase());
		else
			currentSegments.add(part);
	}	
	
	private boolean isSeparatorAllowed(boolean nested, char mol) {
		boolean allowed = true;
		
		if (!nested && (mol == '(' || mol == separator))
			allowed = false;
		
		return allowed;
	}
}
