package com.tf.common.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A settings file in ini form: "[Section]" lines followed by "key=value" lines, UTF-8. Lines that
 * start with ';' or '#' are comments. An empty value counts as a missing one.
 */
public class Profile {

	private final File file;
	private final String name;
	private final Map<String, Map<String, String>> sections = new LinkedHashMap<String, Map<String, String>>();
	private boolean dirty;

	/**
	 * @param path the path of the ini file
	 * @param name the name of the program that owns the file, written at its top
	 */
	public Profile(String path, String name) {
		this.file = new File(path);
		this.name = name;
	}

	public String getPath() {
		return file.getPath();
	}

	public String getName() {
		return name;
	}

	/** Reads the file; a missing file gives an empty profile. */
	public synchronized void load() {
		sections.clear();
		dirty = false;
		if (!file.isFile()) {
			return;
		}
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			Map<String, String> section = null;
			String line;
			while ((line = in.readLine()) != null) {
				if (line.length() > 0 && line.charAt(0) == '\uFEFF') {
					line = line.substring(1);
				}
				line = line.trim();
				if (line.length() == 0 || line.charAt(0) == ';' || line.charAt(0) == '#') {
					continue;
				}
				if (line.charAt(0) == '[' && line.endsWith("]")) {
					section = section(line.substring(1, line.length() - 1).trim(), true);
					continue;
				}
				int eq = line.indexOf('=');
				if (eq <= 0 || section == null) {
					continue;
				}
				section.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			}
		} catch (IOException e) {
			System.err.println("Profile: cannot read " + file + ": " + e.getMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** Returns the value, or null when the key is missing or empty. */
	public synchronized String getString(String section, String key) {
		Map<String, String> s = section(section, false);
		if (s == null) {
			return null;
		}
		String v = s.get(key);
		return (v == null || v.length() == 0) ? null : v;
	}

	/** Returns the value as a number, or 0 when it is missing or not a number. */
	public int getInt(String section, String key) {
		return getValue(section, key, 0);
	}

	public String getValue(String section, String key, String defaultValue) {
		String v = getString(section, key);
		return v == null ? defaultValue : v;
	}

	public int getValue(String section, String key, int defaultValue) {
		String v = getString(section, key);
		if (v == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public boolean getValue(String section, String key, boolean defaultValue) {
		String v = getString(section, key);
		if (v == null) {
			return defaultValue;
		}
		v = v.trim();
		if (v.equalsIgnoreCase("true") || v.equals("1") || v.equalsIgnoreCase("yes")) {
			return true;
		}
		if (v.equalsIgnoreCase("false") || v.equals("0") || v.equalsIgnoreCase("no")) {
			return false;
		}
		return defaultValue;
	}

	public synchronized void setValue(String section, String key, String value) {
		String v = value == null ? "" : value.replace('\r', ' ').replace('\n', ' ');
		Map<String, String> s = section(section, true);
		String old = s.put(key, v);
		if (!v.equals(old)) {
			dirty = true;
		}
	}

	public void setValue(String section, String key, int value) {
		setValue(section, key, String.valueOf(value));
	}

	public void setValue(String section, String key, boolean value) {
		setValue(section, key, String.valueOf(value));
	}

	/** Writes the profile to its file when it has changed. */
	public synchronized void flush() {
		if (!dirty && file.exists()) {
			return;
		}
		File dir = file.getAbsoluteFile().getParentFile();
		if (dir != null && !dir.isDirectory()) {
			dir.mkdirs();
		}
		File tmp = new File(file.getPath() + ".tmp");
		Writer out = null;
		try {
			out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmp), "UTF-8"));
			String nl = System.getProperty("line.separator");
			if (name != null) {
				out.write("; " + name + nl);
			}
			for (Iterator<Map.Entry<String, Map<String, String>>> it = sections.entrySet().iterator(); it.hasNext();) {
				Map.Entry<String, Map<String, String>> sec = it.next();
				out.write(nl + "[" + sec.getKey() + "]" + nl);
				for (Iterator<Map.Entry<String, String>> kv = sec.getValue().entrySet().iterator(); kv.hasNext();) {
					Map.Entry<String, String> e = kv.next();
					out.write(e.getKey() + "=" + e.getValue() + nl);
				}
			}
			out.close();
			out = null;
			if (file.exists() && !file.delete()) {
				throw new IOException("cannot replace " + file);
			}
			if (!tmp.renameTo(file)) {
				throw new IOException("cannot rename " + tmp + " to " + file);
			}
			dirty = false;
		} catch (IOException e) {
			System.err.println("Profile: cannot write " + file + ": " + e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** Writes the profile and lets go of its contents. */
	public synchronized void close() {
		flush();
		sections.clear();
		dirty = false;
	}

	private Map<String, String> section(String section, boolean create) {
		Map<String, String> s = sections.get(section);
		if (s == null && create) {
			s = new LinkedHashMap<String, String>();
			sections.put(section, s);
		}
		return s;
	}
}
