package com.tf.calc.ui;

import com.tf.calc.CalcPreferences;
import com.tf.calc.action.RecentFileOpenAction;
import com.tf.common.control.ControlMenuItem;
import com.tf.common.util.DialogUtils;
import com.tf.common.util.FileUtils;
import com.tf.common.util.Platform;

import javax.swing.JMenuItem;

public class RecentFilesMenu extends UpdatableMenu {

	protected void refresh() {
		rebuildItems();
	}
	
	private void rebuildItems() {
		
		if (menu == null) {
			return;
		}
		
		// The stored count is limited by the configured maximum.
		final int count = Math.min(CalcPreferences.getRecentFileCount(), CalcPreferences.getMaxRecentFiles());
		
		// enable the menu if there are any recent files
		menu.setEnabled(count > 0);
		
		// rebuild the menu
		menu.removeAll();

		// All nine slots are always visited, and slots at or past count are cleared to "" in the
		// shared preference array. That array must have at least nine entries.
		for (int i = 0; i < 9; i++) {
			if (i < count) {
				addRecentItem(CalcPreferences.recentFiles[i], i + 1);
			} else {
				CalcPreferences.recentFiles[i] = "";
			}
		}
		
	}
	
	/**
	 * Utility method for creating a recently used file menu item
	 * @param path the path of the file represented by this menu item
	 * @param index the index of the file in the menu
	 */
	private void addRecentItem(String path, int index) {
		// A null or empty path adds no item, so the menu numbers that follow can skip a value.
		if (path == null || path.length() <= 0){
			return;
		}
		// label is the index followed by the file's display name
		final JMenuItem item = new ControlMenuItem(index + " " + DialogUtils.getDisplayName(path));
		item.addActionListener(RecentFileOpenAction.instance);
		// store path in action command
		item.setActionCommand(path);
		menu.add(item);

		// If the file is a local file, make sure that it can be opened.
		// Otherwise, trust that it will be OK.
		if (!FileUtils.isNetworkPath(path)) {
			item.setEnabled(FileUtils.isFileAvailable(path));
		}

		// The mnemonic is the first digit of the index; indexes stay at 9 or below here.
		if (Platform.supportsMnemonics()) {
			item.setMnemonic(digitChar(index));
		}
	}

	private final char digitChar(int index) {
		return new Integer(index).toString().charAt(0);
	}
}
