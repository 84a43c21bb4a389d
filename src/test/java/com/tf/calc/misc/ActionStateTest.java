/*
 * Drives a MiscFrame window through typing, undo, redo, copy and sheet protection, and after each
 * step checks which of four shared action singletons are enabled. A new frame opens before each
 * test and closes after it. The shared clipboard is cleared first, so Paste Special starts
 * disabled.
 */
package com.tf.calc.misc;

import static org.junit.Assert.*;

import com.tf.calc.action.CopyAction;
import com.tf.calc.action.PasteSpecialAction;
import com.tf.calc.action.RedoAction;
import com.tf.calc.action.SheetProtectionCancelAction;
import com.tf.calc.action.UndoAction;
import com.tf.calc.dlgs.SheetProtectionDialog;
import com.tf.calcview.edit.CVClipboard;

import javax.swing.AbstractButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Menu and toolbar actions are enabled only while the conditions they are bound to hold. */
public class ActionStateTest {
	MiscFrame f;

	@Before public void open() throws Exception {
		// Clearing the clipboard leaves Paste Special off at the first check.
		CVClipboard.clipboard.clear(); // what an earlier test copied
		f = new MiscFrame();
	}

	@After public void close() throws Exception {
		f.close();
	}

	@Test public void undoRedoPasteSpecialAndUnprotectFollowTheirBindings() throws Exception {
		assertEquals("undo false redo false pasteSpecial false unprotect false", states());
		f.type(0, 0, "7");
		assertEquals("undo true redo false pasteSpecial false unprotect false", states());
		f.run(UndoAction.INSTANCE);
		assertEquals("", f.sheet().getCellText(0, 0));
		assertEquals("undo false redo true pasteSpecial false unprotect false", states());
		f.run(RedoAction.instance);
		assertEquals("7", f.sheet().getCellText(0, 0));
		assertEquals("undo true redo false pasteSpecial false unprotect false", states());

		// The selection is made on the event thread before the copy.
		MiscFrame.edt(new Runnable() { public void run() {
			f.select(0, 0);
		}});
		f.run(CopyAction.INSTANCE);
		assertTrue(PasteSpecialAction.INSTANCE.isEnabled());

		// Protect Sheet without a password; Unprotect (no password: no dialog) lifts it at once
		MiscFrame.edt(new Runnable() { public void run() {
			// Pressing OK in a new protection dialog with no password protects the sheet.
			MiscFrame.find(new SheetProtectionDialog(f.calc, true), AbstractButton.class, "OK").doClick();
		}});
		assertTrue(SheetProtectionCancelAction.INSTANCE.isEnabled());
		f.run(SheetProtectionCancelAction.INSTANCE);
		assertFalse(f.sheet().getProtection().isProtected());
		assertFalse(SheetProtectionCancelAction.INSTANCE.isEnabled());
	}

	/**
	 * One string holds all four states, so a failed check shows every flag at once.
	 */
	private static String states() {
		return "undo " + UndoAction.INSTANCE.isEnabled() + " redo " + RedoAction.instance.isEnabled()
				+ " pasteSpecial " + PasteSpecialAction.INSTANCE.isEnabled()
				+ " unprotect " + SheetProtectionCancelAction.INSTANCE.isEnabled();
	}
}
