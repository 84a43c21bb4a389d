package com.tf.calc.view;

/**
 *  Runnable that selects a sheet of the tab bar later.
 */
class DeferredScrollTask
    implements Runnable {
  /** Index passed to the tab bar when run. */
  public int row;
  
  private final SheetTabBar owner;

  /**
   *  Creates a DeferredScrollTask.
   *
   *  @param owner tab bar to be applied
   */
  DeferredScrollTask(SheetTabBar owner) {
    this.owner = owner;
  }

  public void run() {
    owner.selectSheet(row);
  }
}
