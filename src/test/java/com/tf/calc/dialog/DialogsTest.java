/*
 * Opens the program's dialogs the way their actions do and checks them through reflection and
 * their own controls. One editor, made before all tests and disposed after them, is shared, so
 * changes made by one test stay in place for the next. show queues an action with invokeLater,
 * because modal dialogs block, and polls for a newly shown JDialog. unbound walks a dialog's
 * fields to report every component field left null. Other tests fill controls by their IDs, press
 * the default button, and assert on what reached the page setup, the options, the document
 * properties and the defined names.
 */
package com.tf.calc.dialog;

import static org.junit.Assert.*;

import com.tf.calc.Calc;
import com.tf.calc.action.*;
import com.tf.calc.dlgs.*;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.SheetDocument;
import com.tf.ccdoc.PageSetup;
import com.tf.ccdoc.RangeList;
import com.tf.common.manager.HelpManager;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The dialogs of the program, opened the way their actions open them. */
public class DialogsTest {
	/**
	 * Shared by every test in the class, as set up by open and disposed by close.
	 */
	static Calc calc;

	@BeforeClass
	public static void open() throws Exception {
		calc = onEdt(new Callable<Calc>() {
			public Calc call() {
				return (Calc) HelpManager.getInstance().createNewDocument(Calc.EDITOR_ID, null);
			}
		});
	}

	@AfterClass
	public static void close() throws Exception {
		onEdt(new Callable<Object>() {
			public Object call() {
				calc.dispose();
				return null;
			}
		});
	}

	/**
	 * Runs the callable on the event thread and hands its result to the caller. A checked or
	 * runtime exception is caught there and rethrown on this thread. A returned value that is
	 * itself an Exception is thrown the same way.
	 */
	static <T> T onEdt(final Callable<T> c) throws Exception {
		final List<Object> r = new ArrayList<Object>();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					r.add(c.call());
				} catch (Exception e) {
					r.add(e);
				}
			}
		});
		if (r.get(0) instanceof Exception) {
			throw (Exception) r.get(0);
		}
		return (T) r.get(0);
	}

	/** Runs the action as its menu item would and returns the modal dialog it shows (still open). */
	static JDialog show(final ActionListener action) throws Exception {
		// Windows already showing are recorded first, so a dialog still open from earlier is not
		// taken for the new one.
		final List<Window> before = new ArrayList<Window>();
		for (Window w : Window.getWindows()) {
			if (w.isShowing()) {
				before.add(w);
			}
		}
		final Throwable[] error = new Throwable[1];
		// invokeLater is needed because a modal dialog blocks the action's call. The one-slot
		// array carries a failure from the event thread to the polling loop below.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					action.actionPerformed(new ActionEvent(calc, ActionEvent.ACTION_PERFORMED, ""));
				} catch (Throwable t) {
					error[0] = t;
				}
			}
		});
		// Polls 100 times at 30 ms, about three seconds, and reports an action failure as soon as
		// it is seen.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(30);
			if (error[0] != null) {
				throw new AssertionError(action.getClass().getSimpleName() + ": " + error[0], error[0]);
			}
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && !before.contains(w)) {
					return (JDialog) w;
				}
			}
		}
		throw new AssertionError(action.getClass().getSimpleName() + " showed no dialog");
	}

	/** Closes the dialog with its close box (Cancel) and waits until it is gone. */
	static void cancel(final JDialog d) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// WINDOW_CLOSING runs the dialog's close-box handling as a user's click would.
				// dispose then removes the dialog even if that handling only hid it or ignored the
				// event.
				d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
				d.dispose();
			}
		});
		// This empty task runs only after the events queued by the close, so the caller sees the
		// dialog already gone.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	/** Control fields that don't come from the layout: never set, or set when a chart is given. */
	static final List<String> NOT_FROM_LAYOUT = Arrays.asList("TabPageFormatCellsAlignment.horizontalLabel",
			"TabPageChartDataRange.chartPanel", "TabPageChartSeries.chartComponent");

	/** The control fields of the dialog and of the dialog classes it holds that were left null. */
	static String unbound(Object o, Map<Object, Object> seen) throws Exception {
		// seen is keyed by identity; put returns the earlier value for a repeat, so each object is
		// walked only once and reference cycles end.
		if (o == null || seen.put(o, o) != null) {
			return "";
		}
		String missing = "";
		// Walks the class and its superclasses while the name starts with "com.tf.calc.". The
		// trailing dot stops the walk at classes from com.tf.calcview and at Swing classes.
		for (Class c = o.getClass(); c.getName().startsWith("com.tf.calc."); c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive()) {
					continue;
				}
				f.setAccessible(true);
				Object v = f.get(o);
				String name = c.getSimpleName() + "." + f.getName();
				// A null field typed as a non-window Component is reported. A non-null value of a
				// class from the dlgs package is walked in turn, so nested tab pages are checked
				// too.
				if (v == null && !NOT_FROM_LAYOUT.contains(name) && Component.class.isAssignableFrom(f.getType()) && !Window.class.isAssignableFrom(f.getType())) {
					missing += name + " ";
				} else if (v != null && v.getClass().getName().startsWith("com.tf.calc.dlgs.")) {
					missing += unbound(v, seen);
				}
			}
		}
		return missing;
	}

	static void assertBound(Object dialog) throws Exception {
		// The expected value is the empty string, and the dialog's class name is the failure
		// message, so a failure lists every null field.
		assertEquals(dialog.getClass().getSimpleName(), "", unbound(dialog, new IdentityHashMap<Object, Object>()));
	}

	/** Opens the dialog of the action, checks its class and controls, and cancels it. */
	static void opens(ActionListener action, Class<?> type) throws Exception {
		// cancel sits in finally, so a failed assertion still closes the modal dialog and later
		// opens are not blocked.
		JDialog d = show(action);
		try {
			assertEquals(type, d.getClass());
			assertTrue(d.getTitle(), d.getWidth() > 100 && d.getContentPane().getComponentCount() > 0);
			assertBound(d);
		} finally {
			cancel(d);
		}
	}

	/**
	 * Sets the sheet view's selection on the event thread.
	 */
	static void select(final RangeList r) throws Exception {
		onEdt(new Callable<Object>() {
			public Object call() {
				((com.tf.calc.view.CalcSheetView) calc.getBookView()).getSheetView().setSelection(r);
				return null;
			}
		});
	}

	@Test
	public void eachDialogOpensWithTheControlsItLooksUp() throws Exception {
		final SheetDocument sheet = calc.getDocument2();
		onEdt(new Callable<Object>() {
			public Object call() {
				sheet.setCellText(new RangeList(0, 0), "3", 0, 0);
				sheet.setCellText(new RangeList(1, 0), "1", 1, 0);
				return null;
			}
		});
		// A1:A2 holds numbers, giving the selection-based dialogs something to act on.
		select(new RangeList(0, 0, 1, 0));
		opens(GoToAction.INSTANCE, GotoDialog.class);
		opens(OptionsAction.INSTANCE, OptionDialog.class);
		opens(FormatCellsAction.INSTANCE, FormatCellsDialog.class);
		opens(FillSeriesAction.INSTANCE, FillSeriesDialog.class);
		opens(CreateNameAction.INSTANCE, CreateNamesDialog.class);
		opens(DefineNameAction.INSTANCE, DefineNameDialog.class);
		// Insert and delete cells share one dialog class, and so do the three size actions.
		opens(InsertCellAction.instance, InsertDeleteCellsDialog.class);
		opens(DeleteCellAction.INSTANCE, InsertDeleteCellsDialog.class);
		opens(MoveOrCopySheetAction.INSTANCE, MoveOrCopyDialog.class);
		opens(PasteSpecialAction.INSTANCE, PasteSpecialDialog.class);
		opens(RowHeightAction.INSTANCE, RowColumnSizeDlg.class);
		opens(ColumnWidthAction.INSTANCE, RowColumnSizeDlg.class);
		opens(ColumnStandardWidthAction.INSTANCE, RowColumnSizeDlg.class);
		opens(InsertFunctionAction.INSTANCE, InsertFunctionDialog.class);
		opens(SortAction.INSTANCE, SortDialog.class);
		opens(SheetProtectionAction.INSTANCE, SheetProtectionDialog.class);
		opens(PageSetupAction.INSTANCE, PageSetupDialog.class);
		// The header/footer action opens the page setup dialog too.
		opens(HeaderFooterAction.INSTANCE, PageSetupDialog.class);

		// Dialogs another dialog opens, or an action opens only in a state a test can't click into, and
		// the chart source-data tabs:
		// built as their openers build them, checked, disposed.
		final PageSetupDialog pageSetup = onEdt(new Callable<PageSetupDialog>() {
			public PageSetupDialog call() {
				return new PageSetupDialog(calc, calc, true);
			}
		});
		// Each factory is run on the event thread. The two chart tabs are not windows, so only the
		// others are disposed after the check.
		List<Callable<Component>> built = new ArrayList<Callable<Component>>();
		built.add(new Callable<Component>() { public Component call() { return new FontDialog(calc, true); } });
		built.add(new Callable<Component>() { public Component call() { return new SheetTabColorDlg(calc); } });
		built.add(new Callable<Component>() { public Component call() { return new GotoSpecialDialog(calc, true); } });
		built.add(new Callable<Component>() { public Component call() { return new SortOptionDialog(calc, true); } });
		built.add(new Callable<Component>() { public Component call() { return new ConfirmPasswordDialog(calc, true); } });
		built.add(new Callable<Component>() { public Component call() { return new UnprotectSheetDlg(calc, true); } });
		built.add(new Callable<Component>() { public Component call() { return new FunctionArgumentsDlg(calc, true); } });
		built.add(new Callable<Component>() { public Component call() { return new FunctionArgumentsDialog(calc, false); } });
		built.add(new Callable<Component>() { public Component call() { return new SummaryPropertiesDlg(calc, true); } });
		built.add(new Callable<Component>() { public Component call() { return new UnhideSheetDlg(calc, (CalcDocument) calc.getBook(), true); } });
		built.add(new Callable<Component>() { public Component call() { return new HeaderFooterDialog(calc, "Header", pageSetup, true, 1); } });
		built.add(new Callable<Component>() { public Component call() { return new HeaderFooterDialog(calc, "Footer", pageSetup, true, 2); } });
		built.add(new Callable<Component>() { public Component call() { return new TabPageChartDataRange(); } });
		built.add(new Callable<Component>() { public Component call() { return new TabPageChartSeries(); } });
		for (Callable<Component> c : built) {
			Component w = onEdt(c);
			try {
				assertBound(w);
			} finally {
				if (w instanceof Window) {
					((Window) w).dispose();
				}
			}
		}
		pageSetup.dispose();
	}

	/**
	 * Looks the control up by its layout ID. A text field takes the String value; any other
	 * control is treated as a button and set to the Boolean value. A mismatched type throws a
	 * ClassCastException, which onEdt rethrows here.
	 */
	static void set(final com.tf.calcview.dlgs.BaseDialog d, final String id, final Object value) throws Exception {
		onEdt(new Callable<Object>() {
			public Object call() {
				Component c = d.findControl(id);
				if (c instanceof JTextField) {
					((JTextField) c).setText((String) value);
				} else {
					((javax.swing.AbstractButton) c).setSelected((Boolean) value);
				}
				return null;
			}
		});
	}

	/**
	 * Presses the root pane's default button.
	 */
	static void ok(final com.tf.calcview.dlgs.BaseDialog d) throws Exception {
		onEdt(new Callable<Object>() {
			public Object call() {
				d.getRootPane().getDefaultButton().doClick();
				return null;
			}
		});
	}

	@Test
	public void pageSetupAndOptionsStoreWhatOkCommits() throws Exception {
		// a paper size the dialog does not list is kept
		calc.getDocument2().getPageSetup().setPaperSize(9);
		// Paper size 9 is set before opening, so the test shows that OK keeps a size the dialog
		// does not list.
		PageSetupDialog page = (PageSetupDialog) show(PageSetupAction.INSTANCE);
		set(page, "IDC_PAGESETUP_PAGE_LANDSCAPE", true);
		set(page, "IDC_PAGESETUP_PAGE_SCALE", "80");
		set(page, "IDC_PAGESETUP_MARGIN_TOP", "2");
		set(page, "IDC_PAGESETUP_MARGIN_CENTERH", true);
		// A scale out of range keeps the dialog open with a message and stores nothing.
		set(page, "IDC_PAGESETUP_PAGE_SCALE", "5");
		final PageSetupDialog p = page;
		// The bad scale's message is modal, so OK is pressed through show, which also returns that
		// message dialog.
		JDialog message = show(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				p.getRootPane().getDefaultButton().doClick();
			}
		});
		assertTrue(message.getContentPane().getComponent(0) instanceof JOptionPane);
		cancel(message);
		// The page setup dialog stays open and the landscape choice is not yet stored.
		assertTrue(page.isShowing());
		PageSetup ps = calc.getDocument2().getPageSetup();
		assertFalse(ps.isLandscape());
		set(page, "IDC_PAGESETUP_PAGE_SCALE", "80");
		// With a scale of 80, OK closes the dialog and stores all the settings.
		ok(page);
		assertFalse(page.isShowing());
		assertTrue(ps.isLandscape());
		assertEquals(9, ps.getPaperSize());
		assertEquals(80, ps.getScale());
		assertTrue(ps.isCenterHorizontal());
		// 2 inches (or centimetres on a metric setup) at 96 pixels an inch
		assertEquals(ps.isMetric() ? 2 / 2.54 * 96 : 192, ps.getTopMargin(), 0.5);

		OptionDialog options = (OptionDialog) show(OptionsAction.INSTANCE);
		set(options, "IDC_OPTIONS_VIEW_GRIDLINE", false);
		set(options, "IDC_OPTIONS_CALC_MANUAL", true);
		ok(options);
		assertFalse(options.isShowing());
		assertFalse(calc.getDocument2().isGridlinesVisible());
		// Manual calculation is expected to be stored as calc mode 0.
		assertEquals(0, ((CalcDocument) calc.getBook()).getOptions().getCalcMode());
	}

	/** The field labelled text inside c, or null. */
	static Component labelled(Component c, String text) {
		// Depth-first search for the first JLabel with exactly this text; its labelFor target is
		// returned. A match with no target returns null, and the search moves on.
		if (c instanceof javax.swing.JLabel && text.equals(((javax.swing.JLabel) c).getText())) {
			return ((javax.swing.JLabel) c).getLabelFor();
		}
		if (c instanceof java.awt.Container) {
			for (Component child : ((java.awt.Container) c).getComponents()) {
				Component found = labelled(child, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void propertiesOkStoresTheManager() throws Exception {
		final JDialog d = show(PropertiesAction.instance);
		onEdt(new Callable<Object>() {
			public Object call() {
				((JTextField) labelled(d.getContentPane(), "Manager:")).setText("Kim");
				d.getRootPane().getDefaultButton().doClick();
				return null;
			}
		});
		// This empty task waits for the events that OK queued, so the properties are stored before
		// they are read.
		onEdt(new Callable<Object>() { public Object call() { return null; } }); // the action reads the fields back
		assertFalse(d.isShowing());
		assertEquals("Kim", calc.getBook().getDocumentProperties().getManager());
	}

	@Test
	public void definingASheetLevelNameAgainUpdatesIt() throws Exception {
		final CalcDocument book = (CalcDocument) calc.getBook();
		// The name's scope is the active sheet's index plus one, for a sheet-level name.
		final int scope = book.getActiveSheetIndex() + 1;
		assertEquals(0, book.getNameRecordCount());
		onEdt(new Callable<Object>() {
			public Object call() throws Exception {
				return book.addNameRecord("Rate", book.getFormulaContext().getParser().parse("=Sheet1!$B$1"), scope, (short) 0);
			}
		});
		final DefineNameDialog d = (DefineNameDialog) show(DefineNameAction.INSTANCE);
		try {
			set(d, "IDC_DEFINENAME_INWORKBOOK_TEXT", "Rate");
			onEdt(new Callable<Object>() {
				public Object call() throws Exception {
					((com.tf.xcom.ccformat.dlgs.TFTextButton) d.findControl("IDC_DEFINENAME_REFERTO_TEXT")).setValue("=Sheet1!$C$1");
					// Defining "Rate" again, with the same scope, must replace its reference from
					// B1 to C1, so the count stays at 1.
					return d.defineName();
				}
			});
		} finally {
			cancel(d);
		}
		assertEquals(1, book.getNameRecordCount());
		assertEquals("=Sheet1!$C$1", book.getFormulaContext().getFormulaWriter().decompile(book.getNameRecord(0).getFormula(), false, 0, 0, 0));

		// a name that holds a constant is added, taken back and added again
		final DefineNameDialog d2 = (DefineNameDialog) show(DefineNameAction.INSTANCE);
		try {
			set(d2, "IDC_DEFINENAME_INWORKBOOK_TEXT", "Tax");
			onEdt(new Callable<Object>() {
				public Object call() throws Exception {
					((com.tf.xcom.ccformat.dlgs.TFTextButton) d2.findControl("IDC_DEFINENAME_REFERTO_TEXT")).setValue("=5");
					// Undo followed by redo must leave the constant name in place, giving two
					// names.
					d2.defineName();
					calc.getActiveUndoManager().undo();
					calc.getActiveUndoManager().redo();
					return null;
				}
			});
		} finally {
			cancel(d2);
		}
		assertEquals(2, book.getNameRecordCount());
	}

	/** The conditional formatting dialog builds, and its Add button adds a second and a third condition. */
	@Test
	public void conditionDialogAddsConditions() throws Exception {
		// The dialog is built directly rather than through an action. "Add >>" is clicked twice
		// within a single pass over the content pane's children.
		final JDialog d = onEdt(new Callable<JDialog>() {
			public JDialog call() {
				JDialog d = new PanelStackDialog(calc, false);
				for (Component c : d.getContentPane().getComponents()) {
					if (c instanceof JButton && "Add >>".equals(((JButton) c).getText())) {
						((JButton) c).doClick();
						((JButton) c).doClick();
					}
				}
				return d;
			}
		});
		try {
			assertEquals("Conditional Formatting", d.getTitle());
			// three conditions and five buttons
			assertEquals(8, d.getContentPane().getComponentCount());
			assertBound(d);
		} finally {
			cancel(d);
		}
	}

	@Test
	public void optionsWithAnEmptySeparatorStillApply() throws Exception {
		// The system settings are turned off and the decimal separator left empty; OK must still
		// close and store the paper-resize option.
		OptionDialog options = (OptionDialog) show(OptionsAction.INSTANCE);
		set(options, "IDC_OPTIONS_INTERNATIONAL_USESYSTEM", false);
		set(options, "IDC_OPTIONS_INTERNATIONAL_DECIMAL", "");
		set(options, "IDC_OPTIONS_INTERNATIONAL_PAPERSIZE", true);
		ok(options);
		assertFalse(options.isShowing());
		assertTrue(((CalcDocument) calc.getBook()).getOptions().isPaperResize());
	}
}
