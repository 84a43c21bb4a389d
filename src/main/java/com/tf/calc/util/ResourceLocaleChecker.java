/*
 * Compares the ID keys of a base resource properties file with those of one locale's file and
 * writes two reports. The constructor reads both files into sorted ID lists. writeMatchReport
 * merges the two lists, pairing equal IDs and marking IDs found on one side only.
 * writeLocaleReport walks the same merge and writes each base ID with its message from the locale
 * bundle, or from the default bundle when the locale file lacks it. main runs both reports, in
 * that order, for one fixed locale index.
 */
package com.tf.calc.util;

import com.tf.calcview.util.ViewUtils;
import com.tf.common.util.LocaleResourceBundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

public class ResourceLocaleChecker {

	private static String resourceClassName = "com.tf.calc.resources.Resource";
	private static String dlgResourceClassName = "com.tf.calc.resources.DlgResource";
	private static String cvResourceClassName = "com.tf.calcview.resources.CVResource"; 
	
	/**
	 * Parallel to dlgResourceFileNames: the same index picks a file there and its locale suffix
	 * here, and entry 0 is the base with an empty suffix.
	 */
	private static String[] localeSuffixes = { "", "es", "fr", "it", "ja", "ko", "tr", "zh_CN", "zh_TW" };

	private static String defaultDir = "D:/eclipse/workspace/Calc/com/tf/calc/resources";
	
	private String baseDir;

	private static String dlgResourceFileNames[] = { "DlgResource.properties",
			"DlgResource_es.properties", "DlgResource_fr.properties",
			"DlgResource_it.properties", "DlgResource_ja.properties",
			"DlgResource_ko.properties", "DlgResource_tr.properties",
			"DlgResource_zh_CN.properties", "DlgResource_zh_TW.properties" };

	/**
	 * Entry 0 is always the base file; localeIndex picks the file compared against it.
	 */
	private String fileNames[];
	private int localeIndex;

	/**
	 * Both lists are replaced by loadIds with ascending sorted lists, which the merge loops in
	 * both reports depend on.
	 */
	private List firstIds = new ArrayList();
	private List secondIds = new ArrayList();

	private RandomAccessFile reader;

	private String matchPath = "c:/match.txt";
	private String resultPath = "c:/result.txt";

	private static String lineSeparator = "\r\n";

	/**
	 * Tells loadIds which of the two lists it fills.
	 */
	private static int FIRST = 0;
	private static int SECOND = 1;

	/**
	 * Loads both ID lists at once, so any read failure surfaces here as an exception.
	 */
	private ResourceLocaleChecker(final String baseDir, final String[] fileNames, int localeIndex)
			throws Exception {
		this.baseDir = baseDir;
		this.fileNames = fileNames;
		this.localeIndex = localeIndex;
		
		initialize();
		
	}

	private void initialize() throws Exception {
		loadFirstIds();
		loadSecondIds();
	}

	private void loadFirstIds() throws Exception {
		loadIds(0, FIRST);
	}

	private void loadSecondIds() throws Exception {
		loadIds(this.localeIndex, SECOND);
	}

	/**
	 * Reads the file a line at a time with RandomAccessFile.readLine, which turns each byte into
	 * one char without charset decoding. Each line starting with "ID" contributes its text before
	 * the first "=", trimmed, so "IDS_OK = OK" yields "IDS_OK"; duplicates are kept.
	 */
	private void loadIds(int index, int which) throws Exception {

		File p = new File(this.baseDir + "/" + fileNames[index]);
		RandomAccessFile reader2 = new RandomAccessFile(p, "r");

		String line = null;
		String id = null;
		String value = null;
		List ids = new ArrayList();

		try {
			while ((line = reader2.readLine()) != null) {
				if (line.startsWith("ID")) {
					StringTokenizer tokens = new StringTokenizer(line, "=");
					id = tokens.nextToken();
					ids.add(id.trim());
				}
			}
		} finally {
			reader2.close();
		}

		// Natural String order, the same order the reports' compareTo checks assume.
		Collections.sort(ids);

		if (which == FIRST) {
			this.firstIds = ids;
		} else {
			this.secondIds = ids;
		}

	}

	/**
	 * Keeps only elements whose text starts with "ID" and sorts them; unlike loadIds, the values
	 * are not trimmed.
	 */
	private List collectIds(Enumeration e) {
		List ids = new ArrayList();

		while (e.hasMoreElements()) {
			String element = e.nextElement().toString();
			if (element.startsWith("ID")) {
				ids.add(element);
			}
		}

		Collections.sort(ids);

		return ids;
	}

	private void writeMatchReport() throws Exception {

		File f = new File(this.matchPath);
		FileOutputStream stream = new FileOutputStream(f);
		OutputStreamWriter writer = new OutputStreamWriter(stream, "UTF-8");
		try {

		String msgId1 = null;
		String msgId2 = null;
		String log = null;
		int notMatchCount = 0;
		int totalCount = 0;

		int i = 0, j = 0;
		// Both indexes advance on each pass, and a mismatch backs one of them up. With first [A,
		// C] and second [B, C]: A < B writes "A = NOMATCH" and rewinds j; C > B writes "NOMATCH =
		// B" and rewinds i; then C matches C. That gives a total of 3, with 2 not matched.
		for (; i < this.firstIds.size();) {
			msgId1 = (String) this.firstIds.get(i++);
			msgId2 = j < this.secondIds.size() ? (String) this.secondIds.get(j) : null;
			j++;

			if (msgId1.equals(msgId2)) {
				log = msgId1.trim() + " = " + msgId2.trim() + lineSeparator;
			} else if (msgId2 == null || msgId1.compareTo(msgId2) < 0) {
				log = msgId1.trim() + " = " + "NOMATCH" + lineSeparator;
				j--;
				notMatchCount++;
			} else if (msgId1.compareTo(msgId2) > 0) {
				log = "NOMATCH" + " = " + msgId2.trim() + lineSeparator;
				i--;
				notMatchCount++;
			}
			totalCount++;

			writer.write(log);
		}

		// Whatever remains in the second list after the first is exhausted exists only in the
		// locale file.
		while (j < this.secondIds.size()) {
			msgId2 = (String) this.secondIds.get(j++);
			log = "NOMATCH" + " = " + msgId2.trim() + lineSeparator;
			notMatchCount++;
			totalCount++;
			writer.write(log);
		}

		log = "total count = " + totalCount + lineSeparator;
		writer.write(log);

		log = "noMatch count = " + notMatchCount + lineSeparator;
		writer.write(log);

		} finally {
			writer.close();
		}
	}

	private void writeLocaleReport(String baseName) throws Exception {
		String msgId1 = null;
		String msgId2 = null;
		String msg = null;
		String msg1 = null;
		String msg2 = null;
		String downMsgId = null;
		int matchCount = 0;

		Locale locale = new Locale(this.localeSuffixes[this.localeIndex]);
		
		FileOutputStream stream = new FileOutputStream(this.resultPath);
		OutputStreamWriter writer = new OutputStreamWriter(stream, "UTF-8");
		writer.write("#Locale Data" + "\r\n");
		writer.write("#"
				+ DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
						DateFormat.SHORT, java.util.Locale.US)
						.format(new Date()));

		// The class loader comes from class LocaleResourceBundle, whose Class object is cached in resourceClass on
		// first use.
		LocaleResourceBundle localeResource = LocaleResourceBundle
				.getBundle(
						baseName,
						locale,
								(resourceClass == null ? (resourceClass = classForName("com.tf.common.util.LocaleResourceBundle"))
																: resourceClass).getClassLoader());
		LocaleResourceBundle defaultResource = LocaleResourceBundle
				.getBundle(baseName,
						new Locale(""),
								(resourceClass == null ? (resourceClass = classForName("com.tf.common.util.LocaleResourceBundle"))
												: resourceClass).getClassLoader());
		StringBuffer buff = new StringBuffer();
		String prefix2 = null;

		for (int i = 0, j = 0; i < this.firstIds.size();) {

			msgId1 = (String) this.firstIds.get(i++);
			msgId2 = j < this.secondIds.size() ? (String) this.secondIds.get(j) : null;
			j++;
			
			// Takes the group prefix from the text after the first four characters, up to the next
			// underscore, so "IDS_FILE_OPEN" gives "FILE". Every ID must be at least four
			// characters long.
			String tempStr = msgId1.substring(4);
			int index = tempStr.indexOf("_"); 
			String prefix = tempStr;
			if(index != -1) {
				prefix = tempStr.substring(0, index);
			}
			

			// Matched IDs read the locale bundle; base-only IDs fall back to the default bundle
			// and are still counted. Locale-only IDs print a console message and are skipped, and
			// i is rewound so the base ID is tried against the next locale ID.
			if (msgId1.equals(msgId2)) {
				downMsgId = msgId1.trim();
				msg = localeResource.getString(msgId1);
				matchCount++;
			} else if (msgId2 == null || msgId1.compareTo(msgId2) < 0) {
				downMsgId = msgId1.trim();
				msg = defaultResource.getString(msgId1);
				j--;
				matchCount++;
			} else if (msgId1.compareTo(msgId2) > 0) {
				System.out.println(" \uae30\ubcf8(\uc601\uc5b4) \ub85c\ucf00\uc77c\uc5d0 \uc5c6\ub294 \ub9ac\uc18c\uc2a4\uac00 \uc788\ub2e4. \ud655\uc778\ud574\uc918\ub77c");
				i--;
				continue;
			}
			// prefix2 starts as null, so the first entry also writes a separator, which ends the
			// header's date line; after that, a blank line separates groups with different
			// prefixes.
			if(!prefix.equals(prefix2)) {
				buff.append(lineSeparator);
			}
			buff.append(downMsgId);
			buff.append(' ');
			buff.append("= ");
			
			msg1 = msg;
			// Repeats the replacement until a pass changes nothing, turning real newlines into the
			// two-character escape "\n" so each message stays on one line; the second loop then
			// does the same for "/".
			while (true) {
				msg2 = ViewUtils.replaceString(msg1, "\n", "\\n");
				if (msg2.equals(msg1)) break;
				msg1 = msg2;
			}
			while (true) {
				msg2 = ViewUtils.replaceString(msg1, "/", "\\n");
				if (msg2.equals(msg1)) break;
				msg1 = msg2;
			}
			
			prefix2 = prefix;
			
			buff.append(msg2.trim());
			buff.append(lineSeparator);
		}

		System.out.println(" total count = " + matchCount);		
		
		// The whole body is buffered and written only after every entry has been processed.
		writer.write(buff.toString());
		writer.close();
		
		System.err.println("\uba4b\uc9c0\ub2e4.");
		
	}

	private void placeholder() throws Exception {
	}

	/**
	 * Index 8 selects the last entry in both localeSuffixes and dlgResourceFileNames.
	 */
	public static void main(String[] args) throws Exception {

		int url = 8;
		
		ResourceLocaleChecker runner = new ResourceLocaleChecker(defaultDir,
				dlgResourceFileNames, url);

		runner.writeMatchReport();

		runner.writeLocaleReport(dlgResourceClassName);

		System.out.println("locale name = " + localeSuffixes[url]);
		
		System.out.println(" End ");
	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	static Class resourceClass;

}
