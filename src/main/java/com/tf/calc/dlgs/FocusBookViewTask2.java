/*
 * Runnable that disposes the spell-check dialog's window, if any, then returns keyboard focus to
 * the book view.
 */
package com.tf.calc.dlgs;

class FocusBookViewTask2 implements Runnable {

  private final SpellCheckDialog owner;

  FocusBookViewTask2(SpellCheckDialog owner) {
    this.owner = owner;
  }

  public void run() {
    if (owner.dialog != null)
      owner.dialog.dispose();

    SpellCheckDialog.getApp(owner).getBookView().requestFocus();
  }
}
