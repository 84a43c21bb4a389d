package com.tf.common.manager;

import com.tf.common.help.HelpItems;
import com.tf.common.util.Platform;
import com.tf.common.util.Profile;

import java.io.File;

/**
 * The settings shared by the programs of the suite: common.ini in the configuration folder
 * (section [Hosts] names the web browser and mail client commands, section [HelpItems] the help
 * addresses). In restricted mode the settings are kept in memory only.
 */
public final class PreferenceManager {

	public static final String FILE_NAME = "common.ini";

	private static PreferenceManager instance;

	private Profile profile;

	private PreferenceManager() {
	}

	public static synchronized PreferenceManager getInstance() {
		if (instance == null) {
			instance = new PreferenceManager();
		}
		return instance;
	}

	/** Returns the shared settings, read from the file on first use. */
	public synchronized Profile getProfile() {
		if (profile == null) {
			String dir = Platform.isRestrictedMode() ? HelpManager.getHomeDirectory().getPath()
					: HelpManager.getInstance().getConfigDirectory();
			profile = new Profile(dir + File.separator + FILE_NAME, "Common");
			if (!Platform.isRestrictedMode()) {
				profile.load();
			}
		}
		return profile;
	}

	private final com.tf.ccdoc.DocumentOptions documentPreferences = new com.tf.ccdoc.DocumentOptions();

	/** The options a new or imported document starts with. */
	public synchronized com.tf.ccdoc.DocumentOptions getDocumentPreferences() {
		return documentPreferences;
	}

	/** Reads the shared settings again and tells the profile listeners. */
	public void reload() {
		synchronized (this) {
			profile = null;
		}
		getProfile();
		HelpItems.reload();
		HelpManager.getInstance().fireProfileChanged();
	}

	/** Writes the shared settings (not in restricted mode). */
	public synchronized void save() {
		if (profile != null && !Platform.isRestrictedMode()) {
			profile.flush();
		}
	}
}
