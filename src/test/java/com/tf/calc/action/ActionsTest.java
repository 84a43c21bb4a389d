/*
 * Drives the spreadsheet editor through its own menu and toolbar actions and checks what lands in
 * the sheet. Before each test a new editor document is created on the event thread, and after the
 * test it is disposed, so no test sees another's cells. A test writes cell text straight into the
 * sheet and sets a selection. It then fires actions directly, or works the Formatting toolbar's
 * buttons, combo boxes, colour choosers and border drop-down. Last, it asserts on styles,
 * formulas, display text, the status bar and the name box. Each helper wraps its UI step in
 * invokeAndWait, so the test thread goes on only after the event thread has handled it.
 */
package com.tf.calc.action;

import static org.junit.Assert.*;

import com.tf.calc.Calc;
import com.tf.calc.control.NameBox;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.ui.StatusBar;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcview.control.ActionBase;
import com.tf.calcview.util.ViewUtils;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.RangeList;
import com.tf.common.control.DropDownButton;
import com.tf.common.control.TFColorChooser;
import com.tf.common.manager.HelpManager;
import com.tf.xcom.ccformat.format.CcFormatCellFormat;
import com.tf.xcom.ccformat.format.CellFormat;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicArrowButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The menu and toolbar actions run on a frame's selected cells, as the program runs them. */
public class ActionsTest {
	/**
	 * Set anew by open before every test and disposed by close after it.
	 */
	Calc calc;

	/**
	 * The document is created inside invokeAndWait, so its Swing components are built on the event
	 * thread and calc is set before the test body runs.
	 */
	@Before public void open() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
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

	/**
	 * The sheet that every read and write in these tests goes through.
	 */
	SheetDocument sheet() {
		return calc.getDocument2();
	}

	/** Selects rows r1..r2, columns c1..c2 (0-based) the way a mouse press does; the active cell is the first. */
	void select(final int r1, final int c1, final int r2, final int c2) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The active cell is the top-left corner, so the name box shows it: selecting rows
				// 0..2 of column 2 shows C1.
				RangeList r = new RangeList(r1, c1, r2, c2);
				r.setActiveCell(r1, c1);
				((CalcSheetView) calc.getBookView()).getSheet().setSelection(r);
			}
		});
	}

	/** Runs each action on the event thread as a menu item does. */
	void run(final ActionListener... actions) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (ActionListener a : actions) {
					// The source is the editor frame and the command is empty. The actions run one
					// after another, in the order given, within a single event-thread task.
					a.actionPerformed(new ActionEvent(calc, ActionEvent.ACTION_PERFORMED, ""));
				}
			}
		});
	}

	/** Clicks the Formatting toolbar's button of each action. */
	void click(final ActionListener... actions) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The toolbar is looked up by its component name and asked for the button bound to
				// each action. doClick(0) presses it with no hold delay, so the action fires at
				// once.
				ActionBase bar = (ActionBase) ViewUtils.findComponent(calc, "Formatting");
				for (ActionListener a : actions) {
					bar.getButton((javax.swing.Action) a).doClick(0);
				}
			}
		});
	}

	/** Picks an item in the toolbar combo box bound to the action, as the user does. */
	void choose(final ActionListener action, final String item) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The combo box is matched by its bound action, not by position. setSelectedItem
				// fires the box's action just as a pick from the list would.
				JComboBox box = (JComboBox) find(calc, JComboBox.class, action);
				box.setSelectedItem(item);
			}
		});
	}

	/** Picks a palette colour in the toolbar chooser bound to the action and clicks its button. */
	void pickColor(final ActionListener action, final int index) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				TFColorChooser c = (TFColorChooser) find(calc, TFColorChooser.class, action);
				// The index is set first; then every plain button of the chooser is clicked. The
				// arrow button is skipped, because it opens the palette instead of applying the
				// colour.
				c.setSelectedColorIndex(index);
				for (Component k : c.getComponents()) {
					if (k instanceof AbstractButton && !(k instanceof BasicArrowButton)) {
						((AbstractButton) k).doClick(0);
					}
				}
			}
		});
	}

	/** Clicks the border drop-down's preset i, or its main button for -1. */
	void border(final int i) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// If the toolbar holds more than one DropDownButton, the last one found is used;
				// at least one must be present.
				DropDownButton d = null;
				for (Component k : ((Container) ViewUtils.findComponent(calc, "Formatting")).getComponents()) {
					if (k instanceof DropDownButton) {
						d = (DropDownButton) k;
					}
				}
				// The popup's first child is the grid of preset buttons, indexed from 0. For i =
				// -1 the drop-down's first child is clicked instead, and the test at border(-1)
				// shows that this repeats the last preset.
				Container grid = (Container) d.getPopupMenu().getComponent(0);
				((AbstractButton) (i < 0 ? d.getComponent(0) : grid.getComponent(i))).doClick(0);
			}
		});
	}

	/**
	 * Depth-first search for the first component of the given type whose bound action is this very
	 * instance (==). The type test comes first, so the cast to JComboBox or TFColorChooser runs
	 * only on a match.
	 */
	static Component find(Component c, Class<?> type, ActionListener action) {
		if (type.isInstance(c) && (c instanceof JComboBox ? ((JComboBox) c).getAction()
				: ((TFColorChooser) c).getChooserAction()) == action) {
			return c;
		}
		if (c instanceof Container) {
			for (Component k : ((Container) c).getComponents()) {
				Component f = find(k, type, action);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/**
	 * The cell is given twice: as a one-cell range and as the active row and column.
	 */
	void put(int row, int col, String text) {
		sheet().setCellText(new RangeList(row, col), text, row, col);
	}

	/**
	 * Renders the cell's stored formula back to text, e.g. "=SUM(A1:A3)". The cell's own row and
	 * column are passed as the last two arguments.
	 */
	String formula(int row, int col) {
		return ((com.tf.calc.doc.CalcDocument) sheet().getBook()).getFormulaContext().getFormulaWriter().toFormulaString(
				((com.tf.calc.doc.CalcCell) sheet().getCell(row, col)).getFormula(), false, 0, row, col);
	}

	CcFormatCellFormat style(int row, int col) {
		return sheet().getCellStyle(row, col);
	}

	/**
	 * A1:B2 is selected with only A1 filled, so the checks on B2, B1 and A2 show that formatting
	 * reaches the empty cells too; C3, outside the selection, stays unbold. One size step up must
	 * exceed the starting size, and two steps down must fall below it.
	 */
	@Test public void fontStylesSizesAndUndo() throws Exception {
		put(0, 0, "x");
		select(0, 0, 1, 1);
		click(BoldAction.instance, ItalicAction.INSTANCE, UnderlineAction.INSTANCE);
		CellFormat f = sheet().getCellStyleFormat(1, 1);
		assertTrue(f.isBold() && f.isItalic());
		assertEquals(1, f.getUnderline());
		float size = f.getSize();
		click(IncreaseFontSizeAction.INSTANCE);
		assertTrue(sheet().getCellStyleFormat(0, 1).getSize() > size);
		click(DecreaseFontSizeAction.INSTANCE, DecreaseFontSizeAction.INSTANCE);
		assertTrue(sheet().getCellStyleFormat(1, 0).getSize() < size);
		choose(FontSizeAction.INSTANCE, "14");
		assertEquals(14f, sheet().getCellStyleFormat(0, 0).getSize(), 0);
		choose(FontNameAction.INSTANCE, "Serif");
		assertEquals("Serif", sheet().getCellStyleFormat(1, 1).getName());
		assertFalse(sheet().getCellStyleFormat(2, 2).isBold());
		click(BoldAction.instance);
		assertFalse(sheet().getCellStyleFormat(1, 1).isBold());
		// Edit>Undo brings the bold back, Redo takes it off again
		assertEquals("Undo Bold", calc.getActiveUndoManager().getUndoPresentationName());
		run(UndoAction.INSTANCE);
		assertTrue(sheet().getCellStyleFormat(1, 1).isBold());
		run(RedoAction.instance);
		assertFalse(sheet().getCellStyleFormat(1, 1).isBold());
		assertEquals("x", sheet().getCellText(0, 0));
	}

	/**
	 * Alignment, indent, fill and font colour are applied to B2 alone. The indent goes up twice
	 * and down once, so it ends at 1.
	 */
	@Test public void alignIndentMergeAndColours() throws Exception {
		put(1, 1, "hello");
		select(1, 1, 1, 1);
		click(AlignRightAction.instance);
		assertEquals(CcFormatCellFormat.ALIGN_RIGHT, style(1, 1).getHorizontalAlign());
		click(AlignLeftAction.instance);
		assertEquals(CcFormatCellFormat.ALIGN_LEFT, style(1, 1).getHorizontalAlign());
		click(IncreaseIndentAction.INSTANCE, IncreaseIndentAction.INSTANCE);
		assertEquals(2, style(1, 1).getIndent());
		click(DecreaseIndentAction.INSTANCE);
		assertEquals(1, style(1, 1).getIndent());
		click(AlignCenterAction.instance);
		assertEquals(CcFormatCellFormat.ALIGN_CENTER, style(1, 1).getHorizontalAlign());
		pickColor(FillColorAction.INSTANCE, 13);
		assertEquals(13, style(1, 1).getFillForeground());
		pickColor(FontColorAction.INSTANCE, 10);
		assertEquals(10, sheet().getCellStyleFormat(1, 1).getColor());
		// merge and center B2:D3, then unmerge
		select(1, 1, 2, 3);
		// Merging B2:D3 also centres the cells, and B2 keeps its text. Clicking the same button
		// again on the merged area unmerges it.
		click(MergeAction.INSTANCE);
		assertTrue(sheet().isMergedArea(new CcDocumentRowRange(1, 1, 2, 3)) && style(1, 1).isMerged());
		assertEquals(CcFormatCellFormat.ALIGN_CENTER, style(2, 3).getHorizontalAlign());
		assertEquals("hello", sheet().getCellText(1, 1));
		click(MergeAction.INSTANCE);
		assertFalse(sheet().isMergedArea(new CcDocumentRowRange(1, 1, 2, 3)) || style(1, 1).isMerged());
		// the borders drop-down: a preset from its grid (bottom border), the button repeats it, none clears
		select(4, 0, 4, 1);
		// Preset 1 gives both cells of A5:B5 bottom style 1 and no top or right border. Preset 0
		// then clears the bottom border.
		border(1);
		assertEquals(1, style(4, 1).getBottomBorderStyle());
		assertEquals(0, style(4, 1).getTopBorderStyle() + style(4, 0).getRightBorderStyle());
		select(6, 0, 6, 0);
		border(-1);
		assertEquals(1, style(6, 0).getBottomBorderStyle());
		select(4, 0, 4, 1);
		border(0);
		assertEquals(0, style(4, 0).getBottomBorderStyle());
	}

	/**
	 * The expected display strings keep the padding spaces that the currency and comma formats
	 * add. The last check shows that formats change only the display: A1 still holds 1234.5.
	 */
	@Test public void numberStyles() throws Exception {
		put(0, 0, "1234.5");
		put(1, 0, "0.25");
		select(0, 0, 0, 0);
		click(CurrencyStyleAction.INSTANCE);
		assertEquals(" $1,234.50 ", sheet().getDisplayText(0, 0));
		click(IncreasePointAction.INSTANCE);
		assertEquals(" $1,234.500 ", sheet().getDisplayText(0, 0));
		click(DecreasePointAction.INSTANCE);
		assertEquals(" $1,234.50 ", sheet().getDisplayText(0, 0));
		click(CommaStyleAction.INSTANCE);
		assertEquals(" 1,234.50 ", sheet().getDisplayText(0, 0));
		select(1, 0, 1, 0);
		click(PercentStyleAction.INSTANCE);
		assertEquals("25%", sheet().getDisplayText(1, 0));
		assertEquals(1234.5, sheet().getNumber(0, 0), 0);
	}

	@Test public void selectionUpdatesStatusBarAndNameBox() throws Exception {
		put(0, 2, "3");
		put(1, 2, "4.5");
		// The sum statistic is chosen before any selection. Selecting C1:C3 then shows 3 + 4.5 =
		// 7.5, with the blank C3 ignored.
		run(StatusSumAction.INSTANCE);
		StatusBar bar = (StatusBar) ViewUtils.findComponent(calc, "StatusBar");
		select(0, 2, 2, 2);
		assertTrue(bar.getStatusText(), bar.getStatusText().endsWith("=7.5"));
		NameBox box = ((com.tf.calc.CalcDocumentView) calc.getMainBean()).getViewModel().getNameBox();
		assertEquals("C1", ((javax.swing.JTextField) box.getEditor().getEditorComponent()).getText());
		select(1, 1, 1, 1);
		// A single blank cell shows no statistic, and the name box follows the active cell to B2.
		assertEquals("", bar.getStatusText());
		assertEquals("B2", ((javax.swing.JTextField) box.getEditor().getEditorComponent()).getText());
	}

	/**
	 * With one cell selected, AutoSum only starts an edit, so commitEdit is needed before the
	 * formula exists.
	 */
	@Test public void autoSumOnOneCell() throws Exception {
		put(0, 0, "4");
		put(1, 0, "5.5");
		put(2, 0, "2");
		put(1, 2, "Total");
		put(2, 2, "3");
		put(3, 2, "7");
		put(0, 4, "1");
		put(0, 5, "2");
		final CalcSheetView view = (CalcSheetView) calc.getBookView();
		// under a column of numbers from row 1, under a label with numbers, and right of a row
		int[][] cells = {{3, 0}, {4, 2}, {0, 6}};
		String[] sums = {"=SUM(A1:A3)", "=SUM(C3:C4)", "=SUM(E1:F1)"};
		for (int i = 0; i < cells.length; i++) {
			int r = cells[i][0], c = cells[i][1];
			select(r, c, r, c);
			run(AutoSumAction.instance);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					view.commitEdit();
				}
			});
			assertEquals(sums[i], formula(r, c));
		}
		assertEquals(11.5, sheet().getNumber(3, 0), 0);
		assertEquals(10, sheet().getNumber(4, 2), 0);
		// a label just above, with nothing to add, starts an empty SUM to fill in
		put(6, 3, "x");
		select(7, 3, 7, 3);
		run(AutoSumAction.instance);
		// With only a label above, the cell is left in editing and stays blank until the user
		// fills in the range.
		assertTrue(view.isEditing() && sheet().isBlank(7, 3));
	}

	/** Waits for a modal dialog other than the one given to show. */
	static javax.swing.JDialog dialog(Window not) throws Exception {
		// Polls 150 times at 20 ms, about three seconds. It returns the first showing JDialog that
		// is not the one passed; null excludes none.
		for (int i = 0; i < 150; i++) {
			Thread.sleep(20);
			for (Window w : Window.getWindows()) {
				if (w instanceof javax.swing.JDialog && w.isShowing() && w != not) {
					return (javax.swing.JDialog) w;
				}
			}
		}
		throw new AssertionError("no dialog");
	}

	/**
	 * Depth-first search for the first component of the type. A null text matches any; otherwise
	 * the match is cast to AbstractButton, so text is only given with button types.
	 */
	static <T extends Component> T first(Component c, Class<T> type, String text) {
		if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) {
			return type.cast(c);
		}
		if (c instanceof Container) {
			for (Component k : ((Container) c).getComponents()) {
				T f = first(k, type, text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	@Test public void insertFunctionThroughArgumentsDialog() throws Exception {
		put(0, 0, "4");
		put(1, 0, "6");
		select(2, 0, 2, 0);
		// The action opens a modal dialog, which does not return until the dialog closes.
		// invokeLater lets this thread keep going and find the dialog; invokeAndWait would wait
		// for the close and hang.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				InsertFunctionAction.INSTANCE.actionPerformed(new ActionEvent(calc, ActionEvent.ACTION_PERFORMED, ""));
			}
		});
		final javax.swing.JDialog picker = dialog(null);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Selects the first list entry whose text starts with "SUM".
				javax.swing.JList list = first(picker, javax.swing.JList.class, null);
				for (int i = 0; i < list.getModel().getSize(); i++) {
					if (String.valueOf(list.getModel().getElementAt(i)).startsWith("SUM")) {
						list.setSelectedIndex(i);
						break;
					}
				}
			}
		});
		// OK is clicked through invokeLater as well, because it opens the modal arguments dialog.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				first(picker, javax.swing.JButton.class, "OK").doClick(0);
			}
		});
		// The picker is excluded, so this waits for the new arguments dialog.
		final javax.swing.JDialog args = dialog(picker);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Types the range into the first text field and confirms, giving 4 + 6 = 10 in A3.
				first(args, javax.swing.JTextField.class, null).setText("A1:A2");
				first(args, javax.swing.JButton.class, "OK").doClick(0);
			}
		});
		assertEquals("=SUM(A1:A2)", formula(2, 0));
		assertEquals(10, sheet().getNumber(2, 0), 0);
	}

	/**
	 * A1:B4 has an empty bottom row, so each column's sum goes there: A4 = 11.5, and B4 = 1,
	 * because the text "two" is not counted.
	 */
	@Test public void autoSumAndStatusBar() throws Exception {
		put(0, 0, "4");
		put(1, 0, "5.5");
		put(2, 0, "2");
		put(0, 1, "1");
		put(1, 1, "two");
		// AutoSum on a block with a free bottom row: a SUM over the numbers above each cell of it
		select(0, 0, 3, 1);
		run(AutoSumAction.instance);
		assertTrue(sheet().getCell(3, 0).isFormula());
		assertEquals(11.5, sheet().getNumber(3, 0), 0);
		assertEquals(1, sheet().getNumber(3, 1), 0);
		// the status bar's statistic over the selection, picked from its menu actions
		StatusBar bar = (StatusBar) ViewUtils.findComponent(calc, "StatusBar");
		select(1, 0, 2, 0);
		run(StatusSumAction.INSTANCE);
		assertTrue(bar.getStatusText(), bar.getStatusText().endsWith("=7.5"));
		select(0, 0, 2, 1);
		// A1:B3 holds the numbers 4, 5.5, 2 and 1: the average is 12.5 / 4 = 3.125 and the count
		// is 4, text excluded.
		run(StatusAverageAction.INSTANCE);
		assertTrue(bar.getStatusText(), bar.getStatusText().endsWith("=3.125"));
		run(StatusCountAction.INSTANCE);
		assertTrue(bar.getStatusText(), bar.getStatusText().endsWith("=4"));
		// one number, or no number, shows nothing
		select(1, 1, 2, 1);
		run(StatusSumAction.INSTANCE);
		assertEquals("", bar.getStatusText());
	}
}
