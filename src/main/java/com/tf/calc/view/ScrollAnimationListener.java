package com.tf.calc.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** ActionListener driving the automatic scrolling of the sheet tab bar.
 *
 */
class ScrollAnimationListener implements ActionListener {
  private final SheetTabBar scrollView;

  ScrollAnimationListener(SheetTabBar scrollView) {
    this.scrollView = scrollView;
  }

  /**
   * Timer tick. Drag region 0 does nothing. In region 1 the timer stops and the view repaints once
   * the sheet is no longer active; otherwise focus is updated.
   */
  public void actionPerformed(ActionEvent arg) {
    CalcSheetView cev = (CalcSheetView) scrollView.getOwnerView();
    if (SheetTabBar.getDragRegionOf(scrollView) != 0) {
      if (SheetTabBar.getDragRegionOf(scrollView) == 1) {
        if (!SheetTabBar.isSheetActiveOf(scrollView)) {
          if (SheetTabBar.getAutoScrollTimerOf(scrollView).isRunning()) {
            SheetTabBar.getAutoScrollTimerOf(scrollView).stop();
            SheetTabBar.setAutoScrollingOf(scrollView, false);
            cev.repaint();
            return;
          }
        }

        // Cause focus update
        SheetTabBar.runFocusUpdateOf(scrollView);
      }

      // In region 2 scrolling stops when the pointer leaves the scroll buttons. The drag target
      // becomes the tab at the bar's right edge. Each stop returns, so that tick runs no update.
      if (SheetTabBar.getDragRegionOf(scrollView) == 2) {

        // If the selection is not over the scroll buttons area,
        // then stop the scrolling.
        if (!SheetTabBar.isOverScrollAreaOf(scrollView)) {
          if (SheetTabBar.getAutoScrollTimerOf(scrollView).isRunning()) {
            SheetTabBar.getAutoScrollTimerOf(scrollView).stop();
            SheetTabBar.setAutoScrollingOf(scrollView, false);

            // Set drag pane
            SheetTabBar.setDragTargetOf(scrollView,
                SheetTabBar.getTabPositionOf(scrollView, scrollView.getWidth()));
            cev.repaint();
            return;
          }
        }

        // Cause selection update
        SheetTabBar.runSelectionUpdateOf(scrollView);
      }
    }
  }
}
