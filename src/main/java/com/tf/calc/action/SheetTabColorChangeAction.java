package com.tf.calc.action;

import com.tf.calc.CalcWindow;
import com.tf.calc.dlgs.SheetTabColorDlg;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.common.control.MenuContainer;
import com.tf.common.control.MenuItemControl;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.SwingUtilities;

/**
 * Shows the tab colour dialog at a position stored in menuX and menuY.
 */
public class SheetTabColorChangeAction extends AbstractCalcAction {
	public static String actionName = "SheetTabColorChangeAction"; //$NON-NLS-1$

  public static SheetTabColorChangeAction INSTANCE = new SheetTabColorChangeAction();

  /** Menu position, relative to the sheet tab, where the color dialog is shown. */
  public int menuX, menuY;

  public SheetTabColorChangeAction() {
    // Built with no bindings, unlike the other sheet actions.
    super(actionName, null);
  }


  public void actionPerformed(ActionEvent e) {
    CalcWindow view = (CalcWindow)CalcViewRegistry.getActiveView();
	// The event source must be a MenuItemControl whose parent is a MenuContainer, otherwise these
	// casts throw.
	MenuItemControl mic = (MenuItemControl) e.getSource();
	Component c = mic.getParent();
	MenuContainer mc = (MenuContainer) c; 
	System.err.println
	("menu'x = "+menuX+", y = "+menuY);

	SheetTabColorDlg dlg = new SheetTabColorDlg(view);
	dlg.pack();

	Point point = new Point(menuX, menuY);
	// menuX and menuY are relative to the sheet tab, so they are converted to screen coordinates
	// because dialog locations are given in screen space.
	SwingUtilities.convertPointToScreen(point, view.getBookView().getSheetTab());
	// the tab bar lies at the foot of the window, so the dialog opens above the point
	point.y -= dlg.getHeight();
	
	dlg.setLocation(point);
	dlg.setVisible(true);

  }


protected String getIconPath() {
	return null;
}


protected String getText() {
	return null;
}


protected String getShortDescription() {
	return UiResources.getPopupMenuItem(34);
}
}
