package com.tf.common.util;

import com.tf.common.manager.PreferenceManager;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Hands files and addresses to the host programs: the web browser and the mail client.
 * Each is a command named by a setting: the system property ("tfcalc.browser", "tfcalc.mailer")
 * or, without it, the key "Browser"/"Mailer" in section [Hosts] of the suite's common settings.
 * The command is split at blanks; "%s" in it is replaced by the file or address, otherwise the file
 * or address is added as the last argument. Without a browser command the desktop's own browser is
 * used where there is one.
 */
public final class TFSystemUtil {

	public static final String BROWSER_PROPERTY = "tfcalc.browser";
	public static final String MAILER_PROPERTY = "tfcalc.mailer";
	public static final String HOSTS_SECTION = "Hosts";

	private TFSystemUtil() {
	}

	/** Opens a local file (for example an HTML page) in the web browser. */
	public static Process openFile(String path) throws IOException {
		return browse(path);
	}

	/** Hands an address (a URL or a file path) to the web browser. */
	public static Process browse(String address) throws IOException {
		if (address == null || address.length() == 0) {
			throw new IOException("no address to open");
		}
		String command = getCommand(BROWSER_PROPERTY, "Browser");
		if (command != null) {
			return run(command, address);
		}
		if (Desktop.isDesktopSupported()) {
			Desktop desktop = Desktop.getDesktop();
			File f = new File(address);
			if (f.exists() && desktop.isSupported(Desktop.Action.OPEN)) {
				desktop.open(f);
				return null;
			}
			if (desktop.isSupported(Desktop.Action.BROWSE)) {
				desktop.browse(f.exists() ? f.toURI() : URI.create(address));
				return null;
			}
		}
		throw new IOException("no web browser is set (system property " + BROWSER_PROPERTY + ")");
	}

	/** Hands a file to the mail client to be sent as an attachment. */
	public static Process sendMail(File attachment) throws IOException {
		if (attachment == null) {
			throw new IOException("no file to send");
		}
		String command = getCommand(MAILER_PROPERTY, "Mailer");
		if (command == null) {
			throw new IOException("no mail client is set (system property " + MAILER_PROPERTY + ")");
		}
		return run(command, attachment.getCanonicalPath());
	}

	private static String getCommand(String property, String key) {
		String command = System.getProperty(property);
		if (command == null || command.trim().length() == 0) {
			command = PreferenceManager.getInstance().getProfile().getString(HOSTS_SECTION, key);
		}
		return (command == null || command.trim().length() == 0) ? null : command.trim();
	}

	private static Process run(String command, String argument) throws IOException {
		List<String> args = new ArrayList<String>();
		boolean replaced = false;
		StringTokenizer st = new StringTokenizer(command);
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if (token.indexOf("%s") >= 0) {
				token = token.replace("%s", argument);
				replaced = true;
			}
			args.add(token);
		}
		if (!replaced) {
			args.add(argument);
		}
		ProcessBuilder pb = new ProcessBuilder(args);
		pb.inheritIO();
		return pb.start();
	}
}
