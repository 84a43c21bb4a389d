package com.tf.calcview.bean;

import com.tf.calc.control.FormulaEditPane;
import com.tf.drawing.handler.ShapeSelectionHandler;
import com.tf.drawing.undo.DrawingUndoBase;

import java.awt.Image;
import java.util.List;

import javax.swing.ActionMap;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;
import javax.swing.text.StyledDocument;

/**
 * The main bean of an editor that shows its document in a sheet view: besides the view it builds
 * the menu bar and toolbars, and holds the formula bar (its document and its edit pane), the
 * drawing handler of the shapes and the drawing undo support. The default methods give the
 * same parts under the names the parts of the view use.
 */
public interface ViewBean extends MainBean {

	JMenuBar createMenuBar();

	/** The names of the toolbars, each one createToolBar can build. */
	List getToolBarNames();

	JToolBar createToolBar(String name);

	Image createThumbnail();

	/** The edit pane of the formula bar. */
	FormulaEditPane getController();

	/** The document of the formula bar's text. */
	Object getFormulaBar();

	/** The handler of the mouse on the shapes of the sheet. */
	ShapeSelectionHandler getDrawingHandler();

	/** The undo support of the shapes. */
	DrawingUndoBase getUndoManager();

	default FormulaEditPane getFormulaEditPane() {
		return getController();
	}

	default DrawingUndoBase getDrawingUndo() {
		return getUndoManager();
	}

	default ShapeSelectionHandler getShapeHandler() {
		return getDrawingHandler();
	}

	default ShapeSelectionHandler getDrawingEditor() {
		return getDrawingHandler();
	}

	default ShapeSelectionHandler getMouseSupport() {
		return getDrawingHandler();
	}

	default ActionMap getMenuActionMap() {
		return getActionMap();
	}

	/** The view that edits the book (the sheet view). */
	default Object getEditBookView() {
		return getViewComponent();
	}

	/** The document the formula bar edits. */
	default Object getEditDocument() {
		return getFormulaBar();
	}

	/** The styled document that takes the input of the formula bar. */
	default StyledDocument getInputContext() {
		return (StyledDocument) getFormulaBar();
	}
}
