/*
 * Runnable that requests focus for the editor of the owning tab bar's rename field.
 */
package com.tf.calc.view;

class GridFocusRequester implements Runnable {
  private final SheetTabBar owner;

  GridFocusRequester(SheetTabBar owner) {
    this.owner = owner;
  }

  public void run() {
    SheetTabBar.getRenameFieldOf(owner).getEditor().requestFocus();
  }
}
