/*
 * Cycles the cell reference at the caret through its four absolute and relative forms: A1, then
 * $A$1, then A$1, then $A1, then back to A1. actionPerformed finds the editor and records the text
 * and caret position. It then calls rewriteReference, which splits the text into tokens at
 * operator characters and picks the token holding the caret. It tests that token with isReference
 * and, if it is a reference, rebuilds the whole text with only that token rewritten. All working
 * data lives in instance fields shared by these methods, and the static instance is reused, so
 * each call overwrites the previous call's state.
 */
package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.control.text.CaretTextComponent;
import com.tf.calcview.control.text.TextInputComponent;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.AbstractCalcAction;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.text.JTextComponent;

/**
 * Action for calc:reference.
 */
public class ReferenceAction extends AbstractCalcAction{

    public static final String className = "ReferenceAction";
    /**
     * The field is not final, unlike the instance fields of the other actions.
     */
    public static ReferenceAction instance = new ReferenceAction(new ActionBinding[]{CalcViewPasteAction.instance});

    public ReferenceAction(ActionBinding[] ab){
        super(className, ab);
    }
    
    /**
     * When the event comes from the sheet view, this is the sheet view's cell editor text
     * component. Otherwise it is the event source itself.
     */
    private JTextComponent editor;
    /**
     * True when the source is the sheet view, a CaretTextComponent or a TextInputComponent. The
     * text must then begin with "=", and scanning starts after it.
     */
    private boolean inFormula;
    private String text;
    private int caretPos;
    /**
     * The tokens list always ends up one entry longer than operators, because the text after the
     * last operator is added as a final token, even when it is empty. The rebuild relies on this
     * to interleave the two lists.
     */
    private ArrayList tokens;
    private ArrayList operators;
    /**
     * resetBuffer sizes this to the full text length, so any token fits. bufferLength counts the
     * characters actually used.
     */
    private char[] buffer;
    private int bufferLength;
    /**
     * isReference sets these from the '$' signs in the chosen token, and rewriteReference then
     * advances them to the next form.
     */
    private boolean columnAbsolute;
    private boolean rowAbsolute;
    /**
     * These hold the column letters and the row digits without any '$'.
     */
    private String columnPart;
    private String rowPart;

    /** {@inheritDoc} */
    public void actionPerformed(ActionEvent e) {
        CalcWindow calcWindow = (CalcWindow)CalcViewRegistry.getActiveFrame();
        if(calcWindow == null){
            return;
        }
        CalcSheetView view = (CalcSheetView) calcWindow.getBookView();
        Object src = e.getSource();
        // A sheet view source is handled only while a cell is being edited.
        if (src instanceof CalcSheetView) {
            if (!view.isEditing()) { 
                return;
            }
            
            editor =
                    view.getEditorHost()
                            .getTextComponent();
        } else {
            editor = (JTextComponent) src;
        }
        
        text = editor.getText();
        caretPos = editor.getCaret().getDot();
        
        // With the caret at position 0 there is no character before it to locate a reference, so
        // nothing changes.
        if (caretPos == 0) {
            return;
        }
        
        inFormula = (src instanceof CalcSheetView) || (src instanceof CaretTextComponent) 
                || (src instanceof TextInputComponent);
        
        if (inFormula) {
            // Formula text must be "=" followed by at least one character.
            if (!text.startsWith("=") || text.length() <= 1) {
                return;
            } else {
                rewriteReference();
            }
        } else {
            rewriteReference();
        }
        
    }
    
    private void rewriteReference() {
        char[] textArray;

        // isReference only ever sets these flags to true. Clearing them here keeps the previous
        // call's values from leaking into this token.
        columnAbsolute = false;
        rowAbsolute = false;

        resetBuffer();
        tokens = new ArrayList();
        operators = new ArrayList();
        textArray = text.toCharArray();
        int tokenIndex = 0;
        int refIndex = 0;

        // In formula mode the scan starts at index 1, which skips the leading "=".
        for (int i = inFormula ? 1 : 0; i < textArray.length; i++) {
            // An operator closes the buffered token and is stored separately. A range "A1:B2"
            // therefore becomes the tokens "A1" and "B2".
            if (isOperatorChar(textArray[i])) {
                tokenIndex++;
                operators.add(String.valueOf(textArray[i]));
                
                char[] tokenPart = new char[bufferLength];
                System.arraycopy(buffer, 0, tokenPart, 0, bufferLength);
                tokens.add(String.valueOf(tokenPart));
                resetBuffer();
            } else {
                appendToBuffer(textArray[i]);
            }

            // The token holding the character just before the caret is chosen. For "=A1+B2" with
            // the caret at 3, index 2 is the '1' in token 0, so A1 is chosen. If that character is
            // an operator, tokenIndex has already advanced, and the token after the operator is
            // chosen instead.
            if (i == caretPos - 1) {
                refIndex = tokenIndex;
            }
            
        }
        
        // A caret at the end of the text selects the last token.
        if (caretPos == textArray.length) {
            refIndex = tokenIndex;
        }
        
        // buffer.length equals the text length, which is positive here, so the trailing token is
        // always added.
        if (buffer.length != 0) {
            char[] tokenPart = new char[bufferLength];
            System.arraycopy(buffer, 0, tokenPart, 0, bufferLength);
            tokens.add(String.valueOf(tokenPart));
        }
        
        // Besides testing the token, isReference also fills columnPart, rowPart and the two flags.
        if (isReference((String) tokens.get(refIndex))) {
            // cycle through A1 -> $A$1 -> A$1 -> $A1 -> A1
            if (columnAbsolute && rowAbsolute) {
                columnAbsolute = false;
                rowAbsolute = true;
            } else if (!columnAbsolute && rowAbsolute) {
                columnAbsolute = true;
                rowAbsolute = false;
            } else if (columnAbsolute && !rowAbsolute) {
                columnAbsolute = false;
                rowAbsolute = false;
            } else if (!columnAbsolute && !rowAbsolute) {
                columnAbsolute = true;
                rowAbsolute = true;
            }

            StringBuffer result = new StringBuffer();
            int tokenSize = tokens.size(); 
            int oprSize = 0;
            
            if (inFormula) {
                result.append("=");
            }

            int newCaretPos = 0;
            // For "=A1+B2" with token 0 chosen, A1 has no '$', so it becomes "$A$1". The result is
            // "=$A$1+B2", and the caret lands at 5, right after the rewritten reference.
            for (int i = 0; i < tokenSize; i++) {
                if (i == refIndex) {
                    if (columnAbsolute) {
                        result.append("$");
                    }
                    // The column is upper-cased, so "a1" is rewritten as "$A$1".
                    result.append(columnPart.toUpperCase());

                    if (rowAbsolute) {
                        result.append("$");
                    }
                    result.append(rowPart);
                    newCaretPos = result.length();
                } else {
                    result.append(tokens.get(i));
                }

                if (i < tokenSize - 1) {
                    result.append(operators.get(oprSize++));
                }
            }

            // The whole editor text is replaced, not just the reference.
            editor.setText(result.toString());
            editor.setCaretPosition(newCaretPos);
        }

    }

    private void resetBuffer() {
        buffer = new char[text.length()];
        bufferLength = 0;
    }

    private void appendToBuffer(char c) {
        buffer[bufferLength++] = c;
    }

    private boolean isReference(String ref) {
        // A reference needs at least one letter and one digit.
        if (ref.length() < 2) {
            return false;
        }
        
        char[] array = ref.toCharArray();
        // The token must start with a letter, or with '$' followed by a letter.
        if (!(isLetter(array[0])) 
                && (array[0] != '$' || !isLetter(array[1]))) {
            return false;
        }

        int prevNumberIndex = -1;
        int firstRowIndex = -1;
        boolean dollar = false;
        
        for (int i = 0; i < array.length; i++) {
            if (array[i] == '$') {
                // Two '$' signs in a row reject the token. Any letter or digit clears the flag.
                if (dollar) {
                    return false;
                } else {
                    dollar = true;
                }
            } else if (isDigit(array[i])) {
                // All digits must be contiguous, so text like "ab12c23" is rejected.
                if (prevNumberIndex != -1
                        && prevNumberIndex != i - 1) {
                    /*
                     * to prevent case like the following 
                     * ab12c23 
                     * or
                     * a$1a2
                     */
                    return false;
                }
                
                // At the first digit, a preceding '$' makes the row absolute, and firstRowIndex
                // then points at that '$'. For "$B$12": the '$' before B sets columnAbsolute,
                // firstRowIndex is 2, columnPart is "B" and rowPart is "12".
                if (prevNumberIndex == -1) {
                    if (dollar) {
                        rowAbsolute = true;
                        firstRowIndex = i - 1;
                    } else {
                        firstRowIndex = i;
                    }
                }
                
                prevNumberIndex = i;
                dollar = false;

            } else if (isLetter(array[i])) {
                // A letter after any digit rejects the token.
                if (prevNumberIndex != -1) {
                    return false;
                }
                if (dollar) {
                    columnAbsolute = true;
                }
                dollar = false;
            } else {
                return false;
            }
        }
        
        // A token with no digits is not a reference.
        if (firstRowIndex == -1) {
            return false;
        }

        if (columnAbsolute) {
            columnPart = ref.substring(1, firstRowIndex);
        } else {
            columnPart = ref.substring(0, firstRowIndex);
        }
        
        if (rowAbsolute) {
            rowPart = ref.substring(firstRowIndex + 1);
        } else {
            rowPart = ref.substring(firstRowIndex);
        }

        if (!isValidColumn(columnPart)) {
            return false;
        }
        
        if (!isValidRow(rowPart)) {
            return false;
        }

        return true;
    }

    /**
     * Accepts one or two letters. Two-letter columns may not go past "IV" in either case, which
     * is 9*26+22 = 256 columns.
     */
    private boolean isValidColumn(String colPart) {
        int size = colPart.length();
        if (size == 0 || size > 2) {
            return false;
        } else if (size == 1) {
            return true;
        } else if (size == 2) {
            char[] array = colPart.toCharArray();
            // This rejects any first letter after 'I' in either case. For example, "JA" fails
            // here.
            if ((('I' < array[0]) && (array[0] < 'a')) || 'i' < array[0]) {
                return false;
            }
            // After an 'I', any second letter past 'V' is rejected. For example, "IW" fails here.
            if ((array[0] == 'i' || array[0] == 'I')
                    && ((('V' < array[1]) && (array[1] < 'a')) || 'v' < array[1])) { 
                return false; 
            }
        }

        return true;
    }

    private boolean isValidRow(String rowPart2) {
        int digits = rowPart2.length();
        // Rows have one to five digits.
        if (digits == 0 || digits > 5) {
            return false;
        } else if (digits == 1) {
            // A single "0" is not a row.
            if (rowPart2.equals("0")) {
                return false;
            }
        } else if (2 <= digits && digits <= 5) {
            // Multi-digit rows may not start with '0', so "01" is rejected.
            if (rowPart2.substring(0, 1).equals("0")) {
                return false;
            }
            // Five-digit rows above 65536 are rejected: "65536" passes and "65537" fails. Rows of
            // four or fewer digits are never checked against this limit.
            if (digits == 5
                    && (Integer.parseInt(rowPart2) > 65536)) {
                return false;
            }
        }

        return true;
    }

    private boolean isOperatorChar(char theChar) {
        // The '.', ',', '!' and ':' characters also end tokens, so "Sheet1!A1" yields the tokens
        // "Sheet1" and "A1".
        return theChar == '-' 
                || theChar == '+' 
                || theChar == '*'
                || theChar == '/' 
                || theChar == '!' 
                || theChar == '^'
                || theChar == '&' 
                || theChar == '(' 
                || theChar == ')' 
                || theChar == '=' 
                || theChar == '|' 
                || theChar == ',' 
                || theChar == '.'
                || theChar == '<' 
                || theChar == '>' 
                || theChar == ':' 
                || theChar == ';';
    }
    
    private boolean isLetter(char theChar) {
        // Only ASCII letters count as letters.
        return ('A' <= theChar && 'Z' >= theChar)
                || ('a' <= theChar && 'z' >= theChar);
    }
    
    private boolean isDigit(char theChar) {
        return ('0' <= theChar && '9' >= theChar);
    }
    
    /** {@inheritDoc} */
    protected String getIconPath() {
        return null;
    }

    /** {@inheritDoc} */
    protected String getLabel() {
        return null;
    }

    /** {@inheritDoc} */
    protected String getAcceleratorText() {
        return null;
    }
}
