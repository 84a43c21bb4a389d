/*
 * A toolbar button with no focus that draws its border from its rollover and selected states. One
 * UI and one rollover-exit listener are shared by all instances. The constructor taking a
 * CalcWindow is the only one that stores a window and adds a ButtonClickListener to toggle
 * selection; with any other constructor, getCalcWindow returns null.
 */
package com.tf.calc.control;

import com.tf.calc.CalcWindow;
import com.tf.common.control.ButtonBorders;
import com.tf.common.control.CustomToolTip;

import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToolTip;
import javax.swing.border.Border;

public class ToolButton extends JButton
{
  /**
   * Changed by setSelected and by ButtonClickListener in the same package. paintBorder reads it.
   */
  protected boolean selected = false;
  private CalcWindow calcWindow;
  /**
   * Border used when the button is neither rolled over nor selected.
   */
  protected static final Border emptyBorder = BorderFactory
          .createEmptyBorder(2, 2, 2, 2);
  protected static final Border normalBorder = ButtonBorders.create(0);
  protected static final Border selectedBorder = ButtonBorders.create(1);
  /**
   * One instance of each is shared by all ToolButtons.
   */
  private static final PlainButtonUI buttonUI = new PlainButtonUI();
  private static final RolloverExitListener mouseListener = new RolloverExitListener();

  public ToolButton()
  {
    this(null, null);
  }

  public ToolButton(Action action)
  {
    this();
    setAction(action);
  }

  public ToolButton(Icon icon)
  {
    this(null, icon);
  }

  public ToolButton(String s)
  {
    this(s, null);
  }

  /**
   * Every other constructor chains here, so each button gets the shared UI and rollover-exit
   * listener and never requests focus.
   */
  public ToolButton(String s, Icon icon)
  {
    super(s, icon);
    setRolloverEnabled(true);
    setRequestFocusEnabled(false);
    setUI(buttonUI);
    addMouseListener(mouseListener);
  }

  /**
   * Only this constructor adds the click listener, which needs calcWindow to reach the editor
   * view.
   */
  public ToolButton(CalcWindow calcWindow)
  {
    this();
    this.calcWindow = calcWindow;
    addMouseListener(new ButtonClickListener(this));
  }

  /**
   * The border is chosen on each paint. A selected button gets selectedBorder whether or not it is
   * rolled over. An unselected button gets normalBorder under rollover and emptyBorder otherwise.
   */
  protected void paintBorder(Graphics g)
  {
    if (getModel().isRollover()) {
      if (selected)
        setBorder(selectedBorder);
      else
        setBorder(normalBorder);
    } else if (selected) {
      setBorder(selectedBorder);
    } else
      setBorder(emptyBorder);
    super.paintBorder(g);
  }

  public void setSelected(boolean flag)
  {
    selected = flag;
    repaint();
  }

  public boolean isFocusTraversable()
  {
    return false;
  }

  /**
   * A disabled button paints no border.
   */
  public void setEnabled(boolean flag)
  {
    if (!flag)
      setBorderPainted(false);
    else
      setBorderPainted(true);
    super.setEnabled(flag);
  }

  public JToolTip createToolTip()
  {
    JToolTip jtooltip = new CustomToolTip();
    jtooltip.setComponent(this);
    return jtooltip;
  }

  /**
   * Insets are always 2 on each side, whichever border is set.
   */
  public Insets getInsets()
  {
    return new Insets(2, 2, 2, 2);
  }

  static CalcWindow getCalcWindow(ToolButton toolbutton)
  {
    return toolbutton.calcWindow;
  }
}
