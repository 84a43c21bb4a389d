package com.tf.calc;

import com.tf.calc.doc.SheetDocument;
import com.tf.calc.undo.SelectionCompoundEdit;
import com.tf.calcview.CalcViewFrame;
import com.tf.com.IMain;
import com.tf.drawing.ui.DrawingView;

import java.awt.Container;

import javax.swing.JRootPane;

/**
 * CalcWindow
 */
public interface CalcWindow extends IMain, CalcViewFrame {

    /** The key of the next spreadsheet index. */
    String NEXT_BOOK_NUMBER_KEY = "NextBookNumber";       //$NON-NLS-1$
    
    /** The key of the option dialog index. */
    String OPTION_DLG_TAB_INDEX_KEY = "OptionDlgTabIndex";//$NON-NLS-1$
    
    /**
     * Returns a document.
     * @return com.tf.calc.doc.SheetDocument
     */
    public SheetDocument getDocument2();

    /**
     * Returns a rootPane.
     * @return javax.swing.JRootPane
     */
    public JRootPane getRootPane();
    
    /**
     * Returns a contentPane.
     * @return java.awt.Container
     */
    public Container getContentPane();
    
    /**
     * Returns a selectionCompoundEdit.
     * @return com.tf.calc.undo.SelectionCompoundEdit
     */
    public SelectionCompoundEdit getUndoManager(String s);

    /**
     * Returns a DrawingView which is overlapped with the CalcSheetView.
     * @return com.tf.drawing.ui.DrawingView
     */
    public DrawingView getDrawingView();
}
