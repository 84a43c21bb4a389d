package com.tf.calc.undo;

import com.tf.calc.doc.SheetDocument;
import com.tf.calcedit.undo.DocumentEdit;
import com.tf.calcview.view.BaseBookView;
import com.tf.ccdoc.ActiveSheet;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

/**
 * The undo/redo edit for adding or removing shape objects.
 */
public class ObjectUndoEdit extends AbstractUndoableEdit implements DocumentEdit {
  private BaseBookView view = null;
  private SheetDocument doc = null;
  private boolean added = true;

  /**
   * Undo action. Refreshes the objects of the view from the document.
   */
  public final void undo() throws CannotUndoException {
    super.undo();

    // Undo and redo only reload the view's objects from the document's current object list. They
    // do not change the document.
    view.updateObjects(doc.getObjects());
    if (added) {
    }
  }

  /**
   * Redo action. Refreshes the objects of the view from the document.
   */
  public final void redo() throws CannotRedoException {
    super.redo();
    view.updateObjects(doc.getObjects());

    if (added) {
    }
  }

  public final String getPresentationName() {
    // The name depends on added, which starts true.
    return new StringBuffer().append("Object ").append(added ? "Add" : " Remove").toString();
  }

  public boolean isForDocument(ActiveSheet sheet) {
    return doc == sheet;
  }
}
