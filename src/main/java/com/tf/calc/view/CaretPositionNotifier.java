package com.tf.calc.view;

import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.util.CalcPropertyEvent;

import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

/** This class notifies caret position in text components.
 *
 */
class CaretPositionNotifier implements CaretListener {

  /**
   * One stateless instance can listen to any number of text components.
   */
  private static CaretPositionNotifier INSTANCE = new CaretPositionNotifier();

  private CaretPositionNotifier() {
    // nothing.
  }

  public void caretUpdate(CaretEvent e) {
    // Each caret move is sent through the registry as "caretPosition", with null as old value and
    // the caret event as new value.
    CalcPropertyEvent pe = new CalcPropertyEvent(e.getSource(), "caretPosition", null, e);
    CalcViewRegistry.getInstance().propertyChange(pe);
  }

  /** Returns instance of this class.
   *
   */
  static CaretPositionNotifier getInstance() {
    return INSTANCE;
  }
}
