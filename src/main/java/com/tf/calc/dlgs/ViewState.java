/*
 * Per-view flags for the sort option dialog, starting enabled, unchanged and with a zero count.
 */
package com.tf.calc.dlgs;

class ViewState {

  private final SortOptionDialog owner;

  boolean enabled, changed;

  int count;

  private ViewState(SortOptionDialog owner) {
    this.owner = owner;

    enabled = true;
    changed = false;
    count = 0;
  }

  ViewState(SortOptionDialog owner, AccessTag tag) {
    this(owner);
  }
}
