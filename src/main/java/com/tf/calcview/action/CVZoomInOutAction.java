/*
 * Applies a zoom percentage to the active sheet. The value comes from a combo box source or from
 * an input dialog offering fixed choices and is parsed by parsePercent. setZoom then clamps and
 * stores it, notifies the window, scrolls to the active cell and redraws, and a ZoomControl source
 * is updated afterwards to show the zoom actually taken.
 */
package com.tf.calcview.action;

import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.control.ZoomControl;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.calcview.util.CalcPropertyEvent;
import com.tf.calcview.view.BaseBookView;
import com.tf.ccdoc.ActiveSheet;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

/**
 * View > Zoom and the zoom box of the toolbar: sets the zoom of the active sheet. From the zoom
 * box the chosen or typed value ("75%", "150") is taken; from the menu the user picks one.
 */
public class CVZoomInOutAction extends AbstractCalcAction {

	public static final String NAME = "ZoomAction";

	public static final int MIN_ZOOM = 10;

	public static final int MAX_ZOOM = 400;

	static final String[] CHOICES = { "200%", "100%", "75%", "50%", "25%" };

	public static final CVZoomInOutAction INSTANCE = new CVZoomInOutAction(
			new ActionBinding[] { CalcViewWorksheetAction.INSTANCE });

	protected CVZoomInOutAction(ActionBinding[] bindings) {
		super(NAME, bindings);
	}

	public void actionPerformed(ActionEvent e) {
		CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
		BaseBookView view = frame == null ? null : frame.getBookView();
		ActiveSheet sheet = view == null ? null : view.getActiveSheet();
		if (sheet == null) {
			return;
		}
		Object value;
		if (e != null && e.getSource() instanceof JComboBox) {
			value = ((JComboBox) e.getSource()).getSelectedItem();
		} else {
			// The dialog's initial choice is the current zoom as a percent, so a zoom of 0.75
			// gives "75%".
			String current = Math.round(sheet.getZoom() * 100) + "%";
			value = JOptionPane.showInputDialog(frame instanceof Component ? (Component) frame : null, "Magnification:",
					"Zoom", JOptionPane.PLAIN_MESSAGE, null, CHOICES, current);
		}
		int percent = parsePercent(value);
		// A cancelled dialog (null), unreadable text, zero or a negative number leave the zoom as
		// it is.
		if (percent <= 0) {
			return;
		}
		setZoom(frame, view, sheet, percent);
		if (e != null && e.getSource() instanceof ZoomControl) {
			// the zoom box shows the zoom taken, held to the limits
			((ZoomControl) e.getSource()).setZoom(Math.round(sheet.getZoom() * 100));
		}
	}

	/** Sets the sheet's zoom (percent, limited to 10..400) and redraws the view. */
	public static void setZoom(CalcViewFrame frame, BaseBookView view, ActiveSheet sheet, int percent) {
		// A typed "500%" becomes 400 here and "5" becomes 10, so the stored zoom is 4.0 or 0.1.
		percent = CVScrollAction.clamp(percent, MIN_ZOOM, MAX_ZOOM);
		float zoom = percent / 100f;
		// Nothing is sent or redrawn when the zoom is unchanged.
		if (zoom == sheet.getZoom()) {
			return;
		}
		sheet.setZoom(zoom);
		if (frame != null) {
			frame.propertyChange(new CalcPropertyEvent(view, "zoom", null, new Integer(percent)));
		}
		CVScrollAction.scrollToActiveCell(view, sheet);
		CVScrollAction.refresh(view);
	}

	/** "75%", "75" or 75 gives 75; anything else -1. */
	static int parsePercent(Object value) {
		// Numbers are truncated, so 75.6 gives 75, while the string "75.6" is rounded below to 76.
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value == null) {
			return -1;
		}
		String s = value.toString().trim();
		// One trailing percent sign is dropped along with spaces around the number, so " 150 % "
		// gives 150.
		if (s.endsWith("%")) {
			s = s.substring(0, s.length() - 1).trim();
		}
		try {
			return (int) Math.round(Double.parseDouble(s));
		} catch (NumberFormatException ex) {
			return -1;
		}
	}

	protected String getMenuText() {
		return "Zoom...";
	}

	protected int getMnemonic() {
		return KeyEvent.VK_Z;
	}

	protected String getShortDescription() {
		return "Zoom";
	}

	protected String getIconPath() {
		return null;
	}
}
