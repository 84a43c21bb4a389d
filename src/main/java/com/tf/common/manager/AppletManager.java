package com.tf.common.manager;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JApplet;

/**
 * Keeps the editors that run inside host applets: which editor each host holds, whether its
 * document is modified and where the document is autosaved. While any host is registered the
 * suite runs in applet mode.
 */
public final class AppletManager {

	private static final Map<JApplet, Entry> entries = new LinkedHashMap<JApplet, Entry>();

	private AppletManager() {
	}

	/** Registers the editor that runs in the host applet. */
	public static void register(JApplet host, ManagedApplet editor) {
		if (host == null) {
			return;
		}
		synchronized (entries) {
			Entry e = entries.get(host);
			if (e == null) {
				e = new Entry();
				entries.put(host, e);
			}
			e.editor = editor;
		}
	}

	/** Forgets the host applet. */
	public static void remove(JApplet host) {
		synchronized (entries) {
			entries.remove(host);
		}
	}

	/** Records whether the host's document is modified and the path it is autosaved to. */
	public static void setModified(JApplet host, boolean modified, String autoSavePath) {
		if (host == null) {
			return;
		}
		synchronized (entries) {
			Entry e = entries.get(host);
			if (e == null) {
				e = new Entry();
				entries.put(host, e);
			}
			e.modified = modified;
			e.autoSavePath = autoSavePath;
		}
	}

	public static boolean isModified(JApplet host) {
		synchronized (entries) {
			Entry e = entries.get(host);
			return e != null && e.modified;
		}
	}

	public static String getAutoSavePath(JApplet host) {
		synchronized (entries) {
			Entry e = entries.get(host);
			return e == null ? null : e.autoSavePath;
		}
	}

	public static ManagedApplet getEditor(JApplet host) {
		synchronized (entries) {
			Entry e = entries.get(host);
			return e == null ? null : e.editor;
		}
	}

	/** Tells whether any host applet is registered. */
	public static boolean hasApplets() {
		synchronized (entries) {
			return !entries.isEmpty();
		}
	}

	private static class Entry {
		ManagedApplet editor;
		boolean modified;
		String autoSavePath;
	}
}
