package com.tf.calcview.action;

import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.calcview.util.CalcPropertyEvent;
import com.tf.calcview.util.FocusAware;
import com.tf.calcview.view.BaseBookView;
import com.tf.calcview.view.CalcEditorView;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CoordinateConverter;
import com.tf.ccdoc.RangeList;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Scrolls the active sheet: by the action command ("up", "down", "left", "right", "pageUp",
 * "pageDown", "pageLeft", "pageRight") it scrolls the panes without moving the selection; without
 * a command, and whenever the selection changes, it scrolls just enough to show the active cell.
 */
public class CVScrollAction extends AbstractCalcAction implements PropertyChangeListener, FocusAware {

	public static final String NAME = "ScrollAction";

	public static final CVScrollAction INSTANCE = new CVScrollAction(
			new ActionBinding[] { CalcViewWorksheetAction.INSTANCE });

	protected CVScrollAction(ActionBinding[] bindings) {
		super(NAME, bindings);
	}

	public void actionPerformed(ActionEvent e) {
		CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
		BaseBookView view = frame == null ? null : frame.getBookView();
		if (view == null || view.getActiveSheet() == null) {
			return;
		}
		String command = e == null ? null : e.getActionCommand();
		if (command == null || command.length() == 0) {
			scrollToActiveCell(view, view.getActiveSheet());
			return;
		}
		int rows = 0;
		int cols = 0;
		if (command.equals("up")) {
			rows = -1;
		} else if (command.equals("down")) {
			rows = 1;
		} else if (command.equals("left")) {
			cols = -1;
		} else if (command.equals("right")) {
			cols = 1;
		} else if (command.equals("pageUp")) {
			rows = -pageRows(view);
		} else if (command.equals("pageDown")) {
			rows = pageRows(view);
		} else if (command.equals("pageLeft")) {
			cols = -pageColumns(view);
		} else if (command.equals("pageRight")) {
			cols = pageColumns(view);
		} else {
			return;
		}
		view.scrollBy(rows, cols);
	}

	/** Shows the active cell when the selection of the active window changes. */
	public void propertyChange(PropertyChangeEvent e) {
		if (e.getPropertyName() != "selction") {
			return;
		}
		CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
		BaseBookView view = frame == null ? null : frame.getBookView();
		if (view != null && view.getActiveSheet() != null) {
			scrollToActiveCell(view, view.getActiveSheet());
		}
	}

	/** The action is shared by all windows and holds nothing of them. */
	public void dispose() {
	}

	// ---- support for the selection actions

	/**
	 * Makes the sheet's selection the shown one: the active cell is scrolled into view, the window
	 * is told of the new selection ("selction") and the view is repainted.
	 */
	static void selectionChanged(CalcViewFrame frame, BaseBookView view, ActiveSheet sheet) {
		if (sheet != null) {
			selectionChanged(frame, view, sheet, sheet.getSelection());
		}
	}

	/**
	 * As above for a range list: the sheet's own selection gives "selction", any other list (the
	 * ranges picked for a formula) gives "formulaSelection".
	 */
	static void selectionChanged(CalcViewFrame frame, BaseBookView view, ActiveSheet sheet, RangeList list) {
		if (view == null || sheet == null) {
			return;
		}
		boolean own = list == sheet.getSelection();
		if (own) {
			scrollToActiveCell(view, sheet);
		}
		if (frame != null) {
			frame.propertyChange(new CalcPropertyEvent(view, own ? "selction" : "formulaSelection", null, list));
		}
		refresh(view);
	}

	static void refresh(BaseBookView view) {
		view.updateView();
	}

	/** Scrolls the active pane of the view so the sheet's active cell is in view. */
	static void scrollToActiveCell(BaseBookView view, ActiveSheet sheet) {
		RangeList sel = sheet.getSelection();
		CalcEditorView pane = view.getActiveView();
		if (sel != null && pane != null) {
			pane.scrollToCell(sel.getActiveRow(), sel.getActiveColumn());
		}
	}

	/** The rows of a page: those the active pane shows, less one, at least one. */
	private static int pageRows(BaseBookView view) {
		CalcEditorView pane = view.getActiveView();
		ActiveSheet sheet = view.getActiveSheet();
		if (pane == null) {
			return 1;
		}
		int avail = pane.getHeight();
		int n = 0;
		for (int r = sheet.getBaseRow(); r <= ActiveSheet.MAX_ROW && avail > 0; r++) {
			avail -= toPixels(sheet.getRowHeight(r), sheet.getZoom());
			n++;
		}
		return Math.max(1, n - 1);
	}

	private static int pageColumns(BaseBookView view) {
		CalcEditorView pane = view.getActiveView();
		ActiveSheet sheet = view.getActiveSheet();
		if (pane == null) {
			return 1;
		}
		int avail = pane.getWidth();
		int n = 0;
		for (int c = sheet.getBaseColumn(); c <= ActiveSheet.MAX_COLUMN && avail > 0; c++) {
			avail -= toPixels(sheet.getColumnWidth(c), sheet.getZoom());
			n++;
		}
		return Math.max(1, n - 1);
	}

	/** Twips to screen pixels (96 per inch) at the zoom factor. */
	static int toPixels(int twips, float zoom) {
		return Math.round(twips * (zoom > 0 ? zoom : 1f) / CoordinateConverter.TWIPS_PER_PIXEL);
	}

	static int clamp(int v, int min, int max) {
		return v < min ? min : v > max ? max : v;
	}

	protected String getMenuText() {
		return "Scroll";
	}

	protected String getIconPath() {
		return null;
	}
}
