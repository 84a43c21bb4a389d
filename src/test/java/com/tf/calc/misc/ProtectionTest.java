package com.tf.calc.misc;

import static org.junit.Assert.*;

import com.tf.calc.action.SheetProtectionAction;
import com.tf.calc.action.SheetProtectionCancelAction;
import com.tf.calc.dlgs.ConfirmPasswordDialog;
import com.tf.calc.dlgs.FormatCellsDialog;
import com.tf.calc.dlgs.SheetProtectionDialog;
import com.tf.calc.dlgs.UnprotectSheetDlg;


import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JPasswordField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Tools>Protection: a protected sheet refuses typing into locked cells until it is unprotected with its password. */
public class ProtectionTest {
	MiscFrame f;

	@Before public void open() throws Exception {
		f = new MiscFrame();
	}

	@After public void close() throws Exception {
		f.close();
	}

	@Test public void protectedSheetRefusesLockedCellsUntilUnprotectedWithItsPassword() throws Exception {
		// Format Cells > Protection: B2 unlocked
		MiscFrame.edt(new Runnable() { public void run() {
			f.select(1, 1);
			FormatCellsDialog d = new FormatCellsDialog(f.calc, true, 5);
			d.loadPagesFromDocument();
			MiscFrame.find(d, AbstractButton.class, "Locked").doClick();
			MiscFrame.find(d, AbstractButton.class, "OK").doClick();
		}});
		// Tools>Protection>Protect Sheet with a password, confirmed in the second dialog
		f.later(SheetProtectionAction.INSTANCE);
		password(f.waitFor(SheetProtectionDialog.class), "pw", true);
		password(f.waitFor(ConfirmPasswordDialog.class), "pw", false);
		f.waitGone(ConfirmPasswordDialog.class);
		assertTrue(f.sheet().getProtection().isProtected() && SheetProtectionCancelAction.INSTANCE.isEnabled());

		f.type(1, 1, "5");
		assertEquals("5", f.sheet().getCellText(1, 1));
		f.typeRefused(0, 0, "x");
		assertEquals("", f.sheet().getCellText(0, 0));

		// Unprotect: a wrong password is refused with a message, the right one lifts the protection
		f.later(SheetProtectionCancelAction.INSTANCE);
		password(f.waitFor(UnprotectSheetDlg.class), "no", true);
		f.closeMessage();
		assertTrue(f.sheet().getProtection().isProtected());
		f.later(SheetProtectionCancelAction.INSTANCE);
		password(f.waitFor(UnprotectSheetDlg.class), "pw", false);
		f.waitGone(UnprotectSheetDlg.class);
		assertFalse(f.sheet().getProtection().isProtected());
		assertFalse(SheetProtectionCancelAction.INSTANCE.isEnabled());
		f.type(0, 0, "x");
		assertEquals("x", f.sheet().getCellText(0, 0));
	}

	/** Enters the password into the dialog and presses OK (later when OK opens another modal window). */
	private static void password(final JDialog d, final String text, boolean later) throws Exception {
		Runnable ok = new Runnable() { public void run() {
			MiscFrame.find(d, JPasswordField.class, null).setText(text);
			MiscFrame.find(d, AbstractButton.class, "OK").doClick();
		}};
		if (later) {
			javax.swing.SwingUtilities.invokeLater(ok);
		} else {
			MiscFrame.edt(ok);
		}
	}
}
