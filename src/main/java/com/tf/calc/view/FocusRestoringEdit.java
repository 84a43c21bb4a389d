package com.tf.calc.view;

import javax.swing.undo.CompoundEdit;

/**
 *  Compound edit that returns the focus to the editor pane after redo.
 */
class FocusRestoringEdit
    extends CompoundEdit {
  private final CompoundEditAction owner;

  /**
   *  Creates and initializes instance of this.
   */
  FocusRestoringEdit(CompoundEditAction owner) {
    this.owner = owner;
  }

  /**
   *  Does Redo job.
   */
  public void redo() {
    // Focus goes back to the owner view's editor pane after redo; undo does not move it.
    super.redo();

    owner.view.getEditorPane().requestFocus();
  }
}
