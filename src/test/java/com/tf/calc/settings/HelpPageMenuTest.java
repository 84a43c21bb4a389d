/*
 * Opens one editor window for the whole class, with the home folder moved into a class-level
 * temporary folder. The browser command is pointed at the browser program in the stubs folder, run
 * through env so that TFCALC_STUB_LOG names a log file. Each test clicks a Help menu item later on
 * the event thread, then polls that log for the line the browser command is expected to write. The
 * property changes and the preference reload happen before the window is made, and they are undone
 * after it is disposed.
 */
package com.tf.calc.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.tf.calc.Calc;
import com.tf.calc.action.FeedBackAction;
import com.tf.calc.action.HelpAction;
import com.tf.calc.action.HelpMenuAction;
import com.tf.calcview.util.ViewUtils;
import com.tf.common.manager.HelpManager;
import com.tf.common.manager.PreferenceManager;
import com.tf.common.util.TFSystemUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The Help menu of an editor window opened the way the launcher opens it, for a new user. */
public class HelpPageMenuTest {

	/**
	 * A class rule, so the home folder lasts as long as the single shared editor window.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static Calc calc;
	private static String oldHome;
	private static File log;

	@BeforeClass
	public static void open() throws Exception {
		oldHome = System.getProperty(HelpManager.HOME_PROPERTY);
		System.setProperty(HelpManager.HOME_PROPERTY, tmp.newFolder("home").getPath());
		log = new File(tmp.getRoot(), "stub.log");
		// basedir is read first, falling back to the working directory; the stubs folder is
		// resolved against it.
		File stubs = new File(System.getProperty("basedir", System.getProperty("user.dir")), "stubs");
		System.setProperty(TFSystemUtil.BROWSER_PROPERTY,
				"env TFCALC_STUB_LOG=" + log.getPath() + " " + new File(stubs, "browser").getPath());
		// Reloaded so the preferences come from the new, empty home before the window is created.
		PreferenceManager.getInstance().reload();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				calc = (Calc) HelpManager.getInstance().createNewDocument(Calc.EDITOR_ID, null);
			}
		});
	}

	@AfterClass
	public static void close() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				calc.dispose();
			}
		});
		System.clearProperty(TFSystemUtil.BROWSER_PROPERTY);
		// A null old value means the property was unset, and System.setProperty rejects a null
		// value, so the property is cleared instead.
		if (oldHome == null) {
			System.clearProperty(HelpManager.HOME_PROPERTY);
		} else {
			System.setProperty(HelpManager.HOME_PROPERTY, oldHome);
		}
		PreferenceManager.getInstance().reload();
	}

	@Test
	public void helpContentsHandsTheShippedPageToTheBrowser() throws Exception {
		clickHelpItem(HelpAction.INSTANCE);
		// The expected file is home/help/index.html: Help Contents must hand this copy, not the
		// class-path resource, to the browser.
		File page = new File(new File(new File(System.getProperty(HelpManager.HOME_PROPERTY)), "help"), "index.html");
		assertEquals("browse " + page.getPath(), waitForLine("index.html"));
		InputStream in = getClass().getClassLoader().getResourceAsStream("com/tf/calc/resources/help/index.html");
		ByteArrayOutputStream shipped = new ByteArrayOutputStream();
		// Reads byte by byte until read returns -1; the bytes are then compared with the file in
		// the help folder, so the copy must be exact.
		for (int b = in.read(); b >= 0; b = in.read()) {
			shipped.write(b);
		}
		in.close();
		assertArrayEquals(shipped.toByteArray(), Files.readAllBytes(page.toPath()));
	}

	@Test
	public void feedbackFromTheHelpMenuHandsItsAddressToTheBrowser() throws Exception {
		File config = new File(new File(System.getProperty(HelpManager.HOME_PROPERTY)), "config");
		config.mkdirs();
		// The HelpItems entry sets the feedback address, and the reload on the event thread makes
		// the open window see it before the click.
		Files.write(new File(config, PreferenceManager.FILE_NAME).toPath(),
				"[HelpItems]\n105=https://example.com/feedback\n".getBytes("UTF-8"));
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				PreferenceManager.getInstance().reload();
			}
		});
		clickHelpItem(FeedBackAction.INSTANCE);
		assertEquals("browse https://example.com/feedback", waitForLine("feedback"));
	}

	/** Clicks the item of action in the Help menu of the window's menu bar. */
	private static void clickHelpItem(final Action action) throws Exception {
		final JMenuItem[] item = new JMenuItem[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JMenuBar bar = calc.getJMenuBar();
				for (int i = 0; i < bar.getMenuCount(); i++) {
					JMenu menu = bar.getMenu(i);
					// Only the menu whose action is HelpMenuAction is searched; if it lacks the
					// item, item stays null and the assertion below fails.
					if (menu != null && menu.getAction() == HelpMenuAction.INSTANCE) {
						item[0] = ViewUtils.findMenuItem(menu, action);
					}
				}
			}
		});
		assertNotNull(item[0]);
		// Clicked with invokeLater so this method returns at once; the caller learns the outcome
		// only by polling the log.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				item[0].doClick();
			}
		});
	}

	private static String waitForLine(String end) throws Exception {
		for (int i = 0; i < 100; i++) {
			// The log may not exist yet. Each pass rereads the whole file and returns the first
			// line ending with end, for up to 100 passes 50 ms apart (about 5 seconds), then
			// returns null.
			List<String> lines = log.isFile() ? Files.readAllLines(log.toPath()) : null;
			if (lines != null) {
				for (String line : lines) {
					if (line.endsWith(end)) {
						return line;
					}
				}
			}
			Thread.sleep(50);
		}
		return null;
	}
}
