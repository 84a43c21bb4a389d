/*
 * Mouse listener for a ToolButton that holds a CalcWindow. It flips or sets the button's selected
 * flag, then repaints that window's editor view and the button.
 */
package com.tf.calc.control;

import com.tf.calcview.view.CalcEditorView;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class ButtonClickListener
  extends MouseAdapter
{
  private final ToolButton owner;

  ButtonClickListener(ToolButton toolbutton)
  {
    this.owner = toolbutton;
  }

  public void mouseClicked(MouseEvent mouseevent)
  {
    int clickCount = mouseevent.getClickCount();
    CalcEditorView calceditorview = ToolButton.getCalcWindow(owner).getBookView().getEditorView();

    // A double click arrives as one event with count 1, which toggles the flag, and then one with
    // count 2. After a double click the button always ends up selected.
    if (clickCount == 1) {
      owner.selected = !owner.selected;
      if (owner.selected == false) {
        calceditorview.repaint();
      } else {
        calceditorview.repaint();
      }
    } else if (clickCount == 2) {
      owner.selected = true;
      calceditorview.repaint();
    }
    owner.repaint();
  }
}
