/*
 * Drives a live Calc window as a user would, through toolbar buttons, key strokes, the Format
 * Cells and Row Height dialogs, the fill palette and the font size box, and checks the cell
 * styles, sizes and display text that result. A new document opens before each test and is
 * disposed after it, both on the event thread, and the calc field carries it between the helpers.
 * put writes through the sheet view and then selects the cell, so each later action works on that
 * cell. run, click and press reach actions by direct call, toolbar button and key binding. dialog
 * runs an action that shows a modal dialog while the test thread finds the dialog and hands it to
 * a driver.
 */
package com.tf.calc.format;

import static org.junit.Assert.*;

import com.tf.calc.Calc;
import com.tf.calc.action.AlignLeftAction;
import com.tf.calc.action.BoldAction;
import com.tf.calc.action.ClearFormatsAction;
import com.tf.calc.action.ColumnAutoFitSelectionAction;
import com.tf.calc.action.CurrencyStyleAction;
import com.tf.calc.action.FillColorAction;
import com.tf.calc.action.FontSizeAction;
import com.tf.calc.action.FormatCellsAction;
import com.tf.calc.action.RowAutoFitAction;
import com.tf.calc.action.RowHeightAction;
import com.tf.calc.action.UnderlineAction;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcview.control.ActionBase;
import com.tf.calcview.dlgs.BaseDialog;
import com.tf.calcview.util.ViewUtils;
import com.tf.ccdoc.RangeList;
import com.tf.common.control.TFColorChooser;
import com.tf.common.manager.HelpManager;
import com.tf.xcom.ccformat.format.CcFormatCellFormat;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Format jobs: toggles, the font tab, currency, No Color, AutoFit, row height, Clear Formats. */
public class FormatTogglesAutoFitTest {
	/**
	 * Written in open on the event thread before each test, and read by every helper.
	 */
	Calc calc;

	@Before public void open() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// createNewDocument with a null argument gives a fresh book, so each test starts
				// from blank cells.
				calc = (Calc) HelpManager.getInstance().createNewDocument(Calc.EDITOR_ID, null);
			}
		});
	}

	@After public void close() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				calc.dispose();
			}
		});
	}

	SheetDocument sheet() {
		return calc.getDocument2();
	}

	CalcSheetView view() {
		return (CalcSheetView) calc.getBookView();
	}

	/** Types the text into the cell and selects it (rows and columns 0-based). */
	void put(final int row, final int col, final String text) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					// applyFormula may throw a checked exception; it is wrapped so it can leave
					// run(), and invokeAndWait then rethrows it to the test inside an
					// InvocationTargetException.
					view().getSheetView().applyFormula(new RangeList(row, col), text);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		// Selecting the cell afterwards makes it the target of the next action.
		select(row, col, row, col);
	}

	void select(final int r1, final int c1, final int r2, final int c2) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				RangeList r = new RangeList(r1, c1, r2, c2);
				// The active cell is put at the top-left corner of the range.
				r.setActiveCell(r1, c1);
				view().getSheet().setSelection(r);
			}
		});
	}

	/** Runs each action on the event thread as a menu item does. */
	void run(final ActionListener... actions) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (ActionListener a : actions) {
					// Each action gets an event whose source is the Calc frame and whose command
					// string is empty.
					a.actionPerformed(new ActionEvent(calc, ActionEvent.ACTION_PERFORMED, ""));
				}
			}
		});
	}

	/** Clicks the Formatting toolbar's button of the action. */
	void click(final Action action) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				((ActionBase) ViewUtils.findComponent(calc, "Formatting")).getButton(action).doClick(0);
			}
		});
	}

	/** Runs the action the sheet view binds to the key stroke, as the key press does. */
	void press(final int key, final int modifiers) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				CalcSheetView v = view();
				KeyStroke ks = KeyStroke.getKeyStroke(key, modifiers);
				// The stroke is looked up in the WHEN_FOCUSED input map and its key in the action
				// map; a stroke with no binding gives a null action, notifyAction returns false
				// and the assert fails.
				Action a = v.getActionMap().get(v.getInputMap(JComponent.WHEN_FOCUSED).get(ks));
				assertTrue(SwingUtilities.notifyAction(a, ks, new KeyEvent(v, KeyEvent.KEY_PRESSED, 0L, modifiers, key,
						KeyEvent.CHAR_UNDEFINED), v, modifiers));
			}
		});
	}

	interface Driver {
		void drive(BaseDialog d) throws Exception;
	}

	/** Runs the action, which opens a modal dialog, and hands the dialog to the driver. */
	void dialog(final ActionListener action, final Driver driver) throws Exception {
		// done is a one-slot array so the runnable can set it; finally sets it even when the
		// action throws.
		final boolean[] done = new boolean[1];
		// invokeLater, not invokeAndWait: the modal dialog blocks inside actionPerformed until it
		// closes, so the test thread must stay free to find and drive it.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					action.actionPerformed(new ActionEvent(calc, ActionEvent.ACTION_PERFORMED, ""));
				} finally {
					done[0] = true;
				}
			}
		});
		BaseDialog shown = null;
		// Polls up to 500 times at 10 ms, about 5 seconds, for a showing BaseDialog; when several
		// show, the last one in the window list is taken.
		for (int i = 0; i < 500 && shown == null; i++) {
			Thread.sleep(10);
			for (Window w : Window.getWindows()) {
				if (w instanceof BaseDialog && w.isShowing()) {
					shown = (BaseDialog) w;
				}
			}
		}
		assertNotNull("no dialog", shown);
		final BaseDialog d = shown;
		final Exception[] error = new Exception[1];
		// The driver runs on the event thread; its exception is kept and rethrown only after the
		// wait for the action below.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					driver.drive(d);
				} catch (Exception e) {
					error[0] = e;
				}
			}
		});
		// Closing the dialog lets actionPerformed return; this waits up to about 5 seconds for
		// that.
		for (int i = 0; i < 500 && !done[0]; i++) {
			Thread.sleep(10);
		}
		if (error[0] != null) {
			throw error[0];
		}
		assertTrue("action did not finish", done[0]);
	}

	/**
	 * Depth-first search for the first component of the type whose button text equals text, where
	 * a null text matches any; with a text, each component of the type is cast to AbstractButton,
	 * so the type must be a button type.
	 */
	static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText()))) {
				return type.cast(k);
			}
			if (k instanceof Container) {
				T t = find((Container) k, type, text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	CcFormatCellFormat style(int row, int col) {
		return sheet().getCellStyle(row, col);
	}

	@Test public void strikeAndUnderlineToggleOff() throws Exception {
		put(2, 1, "text");
		// Ctrl+5 turns strikethrough on, and pressing it a second time must turn it off again.
		press(KeyEvent.VK_5, InputEvent.CTRL_DOWN_MASK);
		assertTrue(sheet().getCellStyleFormat(2, 1).isStrikeout());
		press(KeyEvent.VK_5, InputEvent.CTRL_DOWN_MASK);
		assertFalse(sheet().getCellStyleFormat(2, 1).isStrikeout());
		click(UnderlineAction.INSTANCE);
		assertEquals(1, sheet().getCellStyleFormat(2, 1).getUnderline());
		click(UnderlineAction.INSTANCE);
		assertEquals(0, sheet().getCellStyleFormat(2, 1).getUnderline());
	}

	@Test public void alignLeftTwiceReturnsToGeneral() throws Exception {
		put(2, 1, "text");
		// A second Align Left on a left-aligned cell returns it to general alignment.
		click(AlignLeftAction.instance);
		assertEquals(CcFormatCellFormat.ALIGN_LEFT, style(2, 1).getHorizontalAlign());
		click(AlignLeftAction.instance);
		assertEquals(CcFormatCellFormat.ALIGN_GENERAL, style(2, 1).getHorizontalAlign());
	}

	@Test public void strikeAloneFromFontTab() throws Exception {
		put(2, 1, "text");
		dialog(FormatCellsAction.INSTANCE, new Driver() {
			public void drive(BaseDialog d) {
				// Only the Strikethrough box is ticked on the font tab before OK, so the underline
				// must stay 0.
				find((Container) d.getControl("IDD_FORMATCELLS_FONT"), JCheckBox.class, "Strikethrough").doClick(0);
				((AbstractButton) d.getControl("IDOK")).doClick(0);
			}
		});
		assertTrue(sheet().getCellStyleFormat(2, 1).isStrikeout());
		assertEquals(0, sheet().getCellStyleFormat(2, 1).getUnderline());
	}

	@Test public void currencyHasTwoDecimals() throws Exception {
		put(0, 0, "1234.5");
		// The toolbar currency style gives grouping and two decimals: 1234.5 shows as " $1,234.50
		// ", padded on both sides.
		click(CurrencyStyleAction.INSTANCE);
		assertEquals(" $1,234.50 ", sheet().getDisplayText(0, 0));
	}

	@Test public void noColorClearsFill() throws Exception {
		put(1, 1, "x");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The chooser is found by its component name and must be bound to the fill action.
				TFColorChooser c = (TFColorChooser) ViewUtils.findComponentByName(calc, "FillColorChooserInFormatting");
				assertSame(FillColorAction.INSTANCE, c.getChooserAction());
				// Index 13 is chosen and each non-arrow button clicked to apply that fill, which
				// the assert after this block reads back as fill pattern 1.
				c.setSelectedColorIndex(13);
				for (Component k : c.getComponents()) {
					if (k instanceof AbstractButton && !(k instanceof BasicArrowButton)) {
						((AbstractButton) k).doClick(0);
					}
				}
				BasicArrowButton arrow = find(c, BasicArrowButton.class, null);
				// A mouse press is dispatched on the arrow rather than a click; the next step
				// expects a showing window with a No Color button.
				arrow.dispatchEvent(new MouseEvent(arrow, MouseEvent.MOUSE_PRESSED, 0L, 0, 2, 2, 1, false, MouseEvent.BUTTON1));
			}
		});
		assertEquals(1, style(1, 1).getFillPattern());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				AbstractButton none = null;
				// The palette may be in any showing window, so each one is searched until a No
				// Color button is found.
				for (Window w : Window.getWindows()) {
					if (none == null && w.isShowing()) {
						none = find(w, AbstractButton.class, "No Color");
					}
				}
				assertNotNull("the fill palette offers no \"No Color\"", none);
				none.doClick(0);
			}
		});
		// No Color must reset the fill pattern to 0 and leave the cell's text as it was.
		assertEquals(0, style(1, 1).getFillPattern());
		assertEquals("x", sheet().getDisplayText(1, 1));
	}

	@Test public void autoFitSizesRowAndColumn() throws Exception {
		put(3, 0, "Tall");
		// The font size box is found by its action and set to 24, which applies the size to the
		// selected cell A4.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				((JComboBox) find(calc, JComboBox.class, null, FontSizeAction.INSTANCE)).setSelectedItem("24");
			}
		});
		int before = sheet().getRowHeight(3);
		// Row AutoFit must be enabled for a single selected cell before it is run.
		assertTrue("Row AutoFit is off for a cell", RowAutoFitAction.instance.isEnabled());
		run(RowAutoFitAction.instance);
		int row = sheet().getRowHeight(3);
		assertTrue(row + " <= " + before, row > before);
		assertTrue(row > sheet().getDefaultRowHeight());

		put(0, 2, "A long text that does not fit the column");
		int width = sheet().getColumnWidth(2);
		run(ColumnAutoFitSelectionAction.INSTANCE);
		int fitted = sheet().getColumnWidth(2);
		// The fitted width must exceed 3 * width / 2 in integer arithmetic; a width of 64, for
		// example, must grow past 96.
		assertTrue(fitted + " <= " + width, fitted > 3 * width / 2);
		// With a short text added below and both cells selected, AutoFit must keep the width set
		// by the longer text.
		put(1, 2, "short");
		select(0, 2, 1, 2);
		run(ColumnAutoFitSelectionAction.INSTANCE);
		assertEquals(fitted, sheet().getColumnWidth(2));
	}

	/** The component bound to the action, searched below c. */
	static Component find(Container c, Class<?> type, String name, Action action) {
		for (Component k : c.getComponents()) {
			if (type.isInstance(k) && k instanceof JComboBox && action.equals(((JComboBox) k).getAction())) {
				return k;
			}
			if (k instanceof Container) {
				Component t = find((Container) k, type, name, action);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	@Test public void rowHeightDialogShowsPoints() throws Exception {
		put(4, 0, "x");
		final String[] shown = new String[1];
		dialog(RowHeightAction.INSTANCE, new Driver() {
			public void drive(BaseDialog d) {
				// The row height field shows the height in points, 12.75 for a row whose height
				// was never changed.
				shown[0] = ((JTextComponent) d.getControl("IDC_ROWHEIGHT_ROWHEIGHT_SPIN")).getText();
				((AbstractButton) d.getControl("IDCANCEL")).doClick(0);
			}
		});
		assertEquals("12.75", shown[0]);
	}

	@Test public void clearFormatsRemovesBold() throws Exception {
		put(1, 0, "12.5");
		// Clear Formats must remove the bold but keep the number 12.5 in the cell.
		click(BoldAction.instance);
		assertTrue(sheet().getCellStyleFormat(1, 0).isBold());
		run(ClearFormatsAction.INSTANCE);
		assertFalse(sheet().getCellStyleFormat(1, 0).isBold());
		assertEquals(12.5, sheet().getNumber(1, 0), 0);
	}
}
