/*
 * An action factory that adds one button type, 5, built as an ActionPropertyButton. All other
 * types go to ActionBase. The static createListener lets such buttons get their Action property
 * listener back from the factory that built them.
 */
package com.tf.calc.control;

import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;

import com.tf.calcview.control.ActionBase;

public class ButtonFactory extends ActionBase
{
  public static final int ACTION_BUTTON_TYPE = 5;

  public ButtonFactory(String s)
  {
    super(s);
  }

  protected AbstractButton createButton(int i, Action action)
  {
    // The literal 5 here is the same as ACTION_BUTTON_TYPE.
    if (i == 5) {
      // Label and icon come from the Action's standard "Name" and "SmallIcon" keys.
      String s1 = (String)action.getValue("Name");
      Icon icon = (Icon)action.getValue("SmallIcon");
      ClipboardToggleButton clipboardtogglebutton = new ActionPropertyButton(
              this, s1, icon);
      return initButton(clipboardtogglebutton, action, icon, s1, i);
    }
    return super.createButton(i, action);
  }

  static PropertyChangeListener createListener(
          ButtonFactory buttonfactory, AbstractButton abstractbutton)
  {
    return buttonfactory.createActionPropertyListener(abstractbutton);
  }
}
