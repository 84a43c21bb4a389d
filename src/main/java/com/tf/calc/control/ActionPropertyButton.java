/*
 * A toggle button that ButtonFactory makes for its action-button type. It takes the listener that
 * keeps it in step with its Action from that factory.
 */
package com.tf.calc.control;

import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.Icon;

class ActionPropertyButton extends ClipboardToggleButton
{
  private final ButtonFactory factory;

  ActionPropertyButton(ButtonFactory buttonfactory,
          String s, Icon icon)
  {
    super(s, icon);
    this.factory = buttonfactory;
  }

  protected PropertyChangeListener createActionPropertyChangeListener(
          Action action)
  {
    PropertyChangeListener propertychangelistener = ButtonFactory
            .createListener(factory, this);
    // If the factory supplies no listener, the standard Swing listener is used, so the button
    // still follows changes to the Action.
    if (propertychangelistener == null)
      propertychangelistener = super.createActionPropertyChangeListener(
              action);
    return propertychangelistener;
  }
}
