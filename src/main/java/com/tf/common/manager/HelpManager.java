package com.tf.common.manager;

import com.tf.common.debug.DebugFlags;
import com.tf.common.help.HelpItems;
import com.tf.common.i18n.LocaleManager;
import com.tf.common.util.Platform;
import com.tf.common.util.TFSystemUtil;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

/**
 * The launcher of the suite.
 * <ul>
 * <li>Folders: everything lives under the suite's home folder, "~/.tfcalc" or the folder the system
 * property "tfcalc.home" names: config (settings files), autosave, help (help pages and the
 * template archive calcxlt.zip, copied from the program's resources when missing) and templates.
 * The folders are made on first use.</li>
 * <li>Editors: an editor id ("CALC_EDITOR") names the class of the editor window, a
 * {@link DocumentClient} with a public constructor without arguments; new and opened documents get
 * a window of that class.</li>
 * <li>Help: help items are handed to the web browser through {@link TFSystemUtil}.</li>
 * <li>Settings listeners are told when the shared settings change.</li>
 * </ul>
 */
public class HelpManager {

	public static final String HOME_PROPERTY = "tfcalc.home";
	public static final String APPLET_PROPERTY = "tfcalc.applet";
	public static final String TEMPLATE_ARCHIVE = "calcxlt.zip";
	/** The template archive that ships with the program (a class loader resource). */
	private static final String BUNDLED_TEMPLATES = "com/tf/calc/resources/" + TEMPLATE_ARCHIVE;
	/** The help page that ships with the program (a class loader resource). */
	private static final String BUNDLED_HELP = "com/tf/calc/resources/help/index.html";

	private static HelpManager instance;

	private final Map<String, String> editors = new HashMap<String, String>();
	private final List<Client> clients = new ArrayList<Client>();
	private final List<ProfileListener> profileListeners = new ArrayList<ProfileListener>();
	private Process helpProcess;

	protected HelpManager() {
		editors.put("CALC_EDITOR", "com.tf.calc.Calc");
	}

	public static synchronized HelpManager getInstance() {
		if (instance == null) {
			instance = new HelpManager();
		}
		return instance;
	}

	// ---- modes --------------------------------------------------------------------------------

	/** The suite runs inside a host applet (a host is registered, or "tfcalc.applet" is true). */
	public static boolean isAppletMode() {
		return Boolean.getBoolean(APPLET_PROPERTY) || AppletManager.hasApplets();
	}

	/** The suite launcher has been started: the editors run under it. */
	public static synchronized boolean isStarted() {
		return instance != null;
	}

	/** No settings file, no autosave, no file browsing; see {@link Platform#isRestrictedMode()}. */
	public static boolean isRestrictedMode() {
		return Platform.isRestrictedMode();
	}

	/** Templates are off in applet mode and when the help folder holds no template archive. */
	public static boolean isTemplateDisabled() {
		if (isAppletMode()) {
			return true;
		}
		return !new File(getInstance().getHelpDirectory(), TEMPLATE_ARCHIVE).isFile();
	}

	/** The help contents are open in the web browser started for them. */
	public static boolean isHelpActive() {
		HelpManager hm;
		synchronized (HelpManager.class) {
			hm = instance;
		}
		if (hm == null) {
			return false;
		}
		synchronized (hm) {
			return hm.helpProcess != null && hm.helpProcess.isAlive();
		}
	}

	// ---- folders ------------------------------------------------------------------------------

	/** Returns the suite's home folder. */
	public static File getHomeDirectory() {
		String home = System.getProperty(HOME_PROPERTY);
		if (home != null && home.trim().length() > 0) {
			return new File(home.trim());
		}
		return new File(System.getProperty("user.home", "."), ".tfcalc");
	}

	public String getConfigDirectory() {
		return folder("config");
	}

	public String getAutoSaveDirectory() {
		return folder("autosave");
	}

	/** The help folder; the template archive and help page that ship with the program are put there when missing. */
	public String getHelpDirectory() {
		String dir = folder("help");
		installTemplates(new File(dir, TEMPLATE_ARCHIVE), BUNDLED_TEMPLATES);
		installTemplates(new File(dir, "index.html"), BUNDLED_HELP);
		return dir;
	}

	public String getTemplateDirectory() {
		return folder("templates");
	}

	/** Returns the path of the default template archive, the one in the help folder. */
	public String getDefaultTemplatePath() {
		return new File(getHelpDirectory(), TEMPLATE_ARCHIVE).getPath();
	}

	/** Copies the bundled resource (template archive or help page) to file when the file is missing. */
	private static void installTemplates(File file, String resource) {
		if (file.exists()) {
			return;
		}
		InputStream in = HelpManager.class.getClassLoader().getResourceAsStream(resource);
		if (in == null) {
			return;
		}
		File part = new File(file.getPath() + ".part");
		try {
			try {
				Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} finally {
				in.close();
			}
			if (!part.renameTo(file)) {
				part.delete();
			}
		} catch (IOException e) {
			part.delete();
			if (DebugFlags.ENABLED) {
				e.printStackTrace();
			}
		}
	}

	private static String folder(String name) {
		File dir = new File(getHomeDirectory(), name);
		if (!dir.isDirectory() && !dir.mkdirs() && DebugFlags.ENABLED) {
			System.err.println("HelpManager: cannot make " + dir);
		}
		return dir.getPath();
	}

	// ---- editors and documents ----------------------------------------------------------------

	/** Names the class of the editor window for an editor id. */
	public synchronized void registerEditor(String editorId, String className) {
		editors.put(editorId, className);
	}

	/**
	 * Opens a new editor window for a new document (path null: a blank book, after a crash the
	 * autosaved files are offered) or for the document at path.
	 */
	public DocumentClient createNewDocument(String editorId, String path) {
		DocumentClient client = createClient(editorId);
		client.setDocument(path);
		return client;
	}

	/**
	 * Opens the document in an open window of the editor that can take it, else in a new window.
	 */
	public DocumentClient openDocument(String editorId, String path) {
		DocumentClient client = findLoadable(editorId);
		if (client == null) {
			return createNewDocument(editorId, path);
		}
		Window w = client.getWindow();
		if (w instanceof Frame && (((Frame) w).getExtendedState() & Frame.ICONIFIED) != 0) {
			((Frame) w).setExtendedState(((Frame) w).getExtendedState() & ~Frame.ICONIFIED);
			client.restoreDocument();
		}
		if (w != null) {
			w.toFront();
		}
		client.setDocument(path);
		return client;
	}

	/** Opens the address (a file path or template address) in a new editor window. */
	public DocumentClient openEditor(String editorId, String address) {
		return createNewDocument(editorId, address);
	}

	/** Returns the open editor windows. */
	public synchronized List<DocumentClient> getClients() {
		List<DocumentClient> list = new ArrayList<DocumentClient>();
		for (int i = 0; i < clients.size(); i++) {
			list.add(clients.get(i).client);
		}
		return list;
	}

	/** Closes every editor window; stops and returns false when the user cancels one. */
	public boolean closeAll() {
		List<DocumentClient> list = getClients();
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).terminate() != 0) {
				return false;
			}
		}
		return true;
	}

	/** Has every open document autosaved now. */
	public void coerceAutoSave() {
		List<DocumentClient> list = getClients();
		for (int i = 0; i < list.size(); i++) {
			list.get(i).coerceAutoSave();
		}
	}

	private synchronized DocumentClient findLoadable(String editorId) {
		for (int i = clients.size() - 1; i >= 0; i--) {
			Client c = clients.get(i);
			if (c.editorId.equals(editorId) && c.client.isDocumentLoadable()) {
				return c.client;
			}
		}
		return null;
	}

	private DocumentClient createClient(String editorId) {
		String className;
		synchronized (this) {
			className = editors.get(editorId);
		}
		if (className == null) {
			throw new IllegalArgumentException("unknown editor: " + editorId);
		}
		DocumentClient client;
		try {
			Object o = ClassLoaderManager.getInstance().loadClass(className).newInstance();
			client = (DocumentClient) o;
		} catch (Exception e) {
			throw new IllegalStateException("cannot create editor " + editorId + " (" + className + ")", e);
		}
		final Client entry = new Client(editorId, client);
		synchronized (this) {
			clients.add(entry);
		}
		client.installIconImage();
		client.restoreExtendedState();
		Window w = client.getWindow();
		if (w != null) {
			w.addWindowListener(new WindowAdapter() {
				public void windowClosed(WindowEvent e) {
					removeClient(entry);
				}
			});
			w.setVisible(true);
		}
		return client;
	}

	private synchronized void removeClient(Client entry) {
		clients.remove(entry);
	}

	private static class Client {
		final String editorId;
		final DocumentClient client;

		Client(String editorId, DocumentClient client) {
			this.editorId = editorId;
			this.client = client;
		}
	}

	// ---- settings listeners -------------------------------------------------------------------

	public synchronized void addProfileListener(ProfileListener listener) {
		if (listener != null && !profileListeners.contains(listener)) {
			profileListeners.add(listener);
		}
	}

	public synchronized void removeProfileListener(ProfileListener listener) {
		profileListeners.remove(listener);
	}

	/** Tells every settings listener that the settings have changed. */
	public void fireProfileChanged() {
		ProfileListener[] copy;
		synchronized (this) {
			copy = profileListeners.toArray(new ProfileListener[profileListeners.size()]);
		}
		for (int i = 0; i < copy.length; i++) {
			copy[i].onProfileChanged();
		}
	}

	// ---- help ---------------------------------------------------------------------------------

	/** Opens the help item (see {@link HelpItems}) in the web browser. */
	public void showHelp(Component parent, int id) {
		String address = HelpItems.getAddress(id);
		if (address == null) {
			report(parent, ResourceManager.getString("IDS_HELP_NOT_AVAILABLE", "This help item is not available."));
			return;
		}
		Process p = browse(parent, address);
		if (id == HelpItems.CONTENTS && p != null) {
			synchronized (this) {
				helpProcess = p;
			}
		}
	}

	/**
	 * Opens a page that needs to know the program (the update check): web addresses get the
	 * version and language as query parameters.
	 */
	public void show(Component parent, int id) {
		String address = HelpItems.getAddress(id);
		if (address == null) {
			report(parent, ResourceManager.getString("IDS_HELP_NOT_AVAILABLE", "This help item is not available."));
			return;
		}
		if (address.startsWith("http://") || address.startsWith("https://")) {
			address += (address.indexOf('?') < 0 ? "?" : "&") + "version=" + encode(version()) + "&lang="
					+ encode(LocaleManager.getLocale().toString());
		}
		browse(parent, address);
	}

	/** Opens the online service; not in restricted mode. */
	public void openOnlineService(Component parent, int id) {
		if (isRestrictedMode()) {
			report(parent, ResourceManager.getString("IDS_ONLINE_RESTRICTED",
					"Online services are not available in restricted mode."));
			return;
		}
		showHelp(parent, id);
	}

	private Process browse(Component parent, String address) {
		try {
			return TFSystemUtil.browse(address);
		} catch (IOException e) {
			if (DebugFlags.ENABLED) {
				e.printStackTrace();
			}
			report(parent, ResourceManager.getString("IDS_HELP_OPEN_FAILED", "The page cannot be opened:") + "\n"
					+ address + "\n" + e.getMessage());
			return null;
		}
	}

	private static void report(Component parent, String message) {
		if (GraphicsEnvironment.isHeadless()) {
			System.err.println(message);
			return;
		}
		JOptionPane.showMessageDialog(parent, message, ResourceManager.getString("@@TFCALC@@"),
				JOptionPane.WARNING_MESSAGE);
	}

	private static String version() {
		Package p = HelpManager.class.getPackage();
		String v = p == null ? null : p.getImplementationVersion();
		return v == null ? "0" : v;
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (IOException e) {
			return s;
		}
	}
}
