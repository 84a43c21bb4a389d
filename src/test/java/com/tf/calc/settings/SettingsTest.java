/*
 * Checks the folders and the settings file that follow the home property. Before each test the
 * property points at a fresh temporary folder; afterwards the old value is restored, or cleared if
 * there was none. The first test asks HelpManager for its folders and expects each one to be an
 * existing directory directly under that root. The second writes recent files and frame bounds
 * through CalcSettingsManager, spoils some of them, then loads them back from calc.ini.
 */
package com.tf.calc.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tf.calc.CalcPreferences;
import com.tf.calc.CalcSettingsManager;
import com.tf.common.manager.HelpManager;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SettingsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String oldHome;

	@Before
	public void moveHome() {
		oldHome = System.getProperty(HelpManager.HOME_PROPERTY);
		System.setProperty(HelpManager.HOME_PROPERTY, tmp.getRoot().getPath());
	}

	@After
	public void restoreHome() {
		if (oldHome == null) {
			System.clearProperty(HelpManager.HOME_PROPERTY);
		} else {
			System.setProperty(HelpManager.HOME_PROPERTY, oldHome);
		}
	}

	@Test
	public void launcherFoldersFollowTheHomeSetting() throws Exception {
		HelpManager hm = HelpManager.getInstance();
		String[] dirs = { hm.getConfigDirectory(), hm.getAutoSaveDirectory(), hm.getHelpDirectory(), hm.getTemplateDirectory() };
		for (int i = 0; i < dirs.length; i++) {
			File dir = new File(dirs[i]);
			assertEquals(tmp.getRoot(), dir.getParentFile());
			assertTrue(dir.isDirectory());
		}
		// the template archive that ships with the program is put into the help folder
		assertTrue(new File(hm.getHelpDirectory(), HelpManager.TEMPLATE_ARCHIVE).isFile());
		assertFalse(HelpManager.isTemplateDisabled());
	}

	@Test
	public void recentFilesAndFrameBoundsSurviveSaveAndReload() {
		CalcSettingsManager manager = new CalcSettingsManager();
		manager.load();
		// With a limit of 3 and the list kept most recent first, adding /a, /b, /a, /c, /d leaves
		// /d, /c, /a: the second /a moves to the front instead of appearing twice, and /b drops
		// off the end.
		CalcPreferences.setMaxRecentFiles(3);
		CalcPreferences.addRecentFile("/a.xls");
		CalcPreferences.addRecentFile("/b.xls");
		CalcPreferences.addRecentFile("/a.xls");
		CalcPreferences.addRecentFile("/c.xls");
		CalcPreferences.addRecentFile("/d.xls");
		CalcPreferences.setFrameX(12);
		CalcPreferences.setFrameY(34);
		CalcPreferences.setFrameWidth(640);
		CalcPreferences.setFrameHeight(480);
		// dispose writes calc.ini; the values are then spoiled so that load has to restore them
		// from the file.
		manager.dispose();
		assertTrue(new File(HelpManager.getInstance().getConfigDirectory(), "calc.ini").isFile());

		CalcPreferences.setRecentFileCount(0);
		CalcPreferences.setFrameX(0);
		CalcPreferences.setFrameWidth(0);
		manager.load();
		assertEquals(3, CalcPreferences.getRecentFileCount());
		assertEquals("/d.xls", CalcPreferences.recentFiles[0]);
		assertEquals("/c.xls", CalcPreferences.recentFiles[1]);
		assertEquals("/a.xls", CalcPreferences.recentFiles[2]);
		assertEquals(3, CalcPreferences.getMaxRecentFiles());
		assertEquals(12, CalcPreferences.getFrameX());
		assertEquals(34, CalcPreferences.getFrameY());
		assertEquals(640, CalcPreferences.getFrameWidth());
		assertEquals(480, CalcPreferences.getFrameHeight());
		// The limit is set back to MAX_FILE_NAMES and saved again, since the preferences are
		// static and outlive this test.
		CalcPreferences.setMaxRecentFiles(CalcPreferences.MAX_FILE_NAMES);
		manager.dispose();
	}
}
