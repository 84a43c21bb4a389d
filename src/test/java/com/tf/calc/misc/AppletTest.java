/*
 * Runs the editor inside a host JApplet whose stub answers only the embedded-viewer parameter with
 * "true", and checks embedded-viewer mode end to end. The host, editor and frame are built on the
 * event thread and kept in fields so the finally block can tear them down on that thread too. The
 * checks cover applet mode, the three-sheet blank book, the missing exit, open and save commands,
 * typing into a cell and the book staying unmodified. After destroy, applet mode must be off
 * again.
 */
package com.tf.calc.misc;

import static org.junit.Assert.*;

import com.tf.calc.CalcApplet;
import com.tf.calc.action.SaveAction;
import com.tf.calc.view.CalcSheetView;
import com.tf.calcview.action.CVExitAction;
import com.tf.calcview.action.CVOpenAction;
import com.tf.calcview.util.ViewUtils;
import com.tf.common.manager.AppletManager;
import com.tf.common.manager.HelpManager;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JMenuBar;

import org.junit.Test;

/** The editor inside a host applet, in embedded-viewer mode, as a web page's host runs it. */
public class AppletTest {
	CalcApplet calc;
	JFrame frame;

	@Test public void editorRunsInAHostAppletAsEmbeddedViewer() throws Exception {
		MiscFrame.edt(new Runnable() { public void run() {
			// the host's part (the README example)
			JApplet host = new JApplet();
			host.setStub(new AppletStub() {
				public boolean isActive() { return true; }
				public URL getDocumentBase() { return null; }
				public URL getCodeBase() { return null; }
				// Every other parameter name gets null, so the embedded-viewer switch is the only
				// parameter the editor can see.
				public String getParameter(String name) { return "embedded-viewer".equals(name) ? "true" : null; }
				public AppletContext getAppletContext() { return null; }
				public void appletResize(int width, int height) { }
			});
			calc = new CalcApplet(host);
			AppletManager.register(host, calc);
			frame = new JFrame("Calc");
			frame.add(calc);
			frame.setSize(800, 600);
			frame.setVisible(true);
		}});
		try {
			assertTrue(HelpManager.isAppletMode());
			assertEquals(3, calc.getBook().getSheetCount());
			assertTrue(calc.getBookView().isShowing());
			// no exit, open or save inside a page
			JMenuBar bar = calc.getJMenuBar();
			assertNull(ViewUtils.findMenuItem(bar, CVExitAction.INSTANCE));
			assertNull(ViewUtils.findMenuItem(bar, CVOpenAction.INSTANCE));
			assertNull(ViewUtils.findMenuItem(bar, SaveAction.INSTANCE));
			assertNull(calc.getActionMap().get("ExitAction"));

			// cells are edited, and the viewer's book never counts as modified
			MiscFrame.type((CalcSheetView) calc.getBookView(), 0, 0, "12");
			assertEquals("12", calc.getDocument2().getCellText(0, 0));
			assertFalse(calc.isModified());
		} finally {
			MiscFrame.edt(new Runnable() { public void run() {
				calc.destroy();
				frame.dispose();
			}});
		}
		// Checked after the finally block ran destroy on the event thread: applet mode must not
		// outlive the editor.
		assertFalse(HelpManager.isAppletMode());
	}
}
