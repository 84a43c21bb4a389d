package com.tf.calc.io.html.write;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Where the parts of an HTML export go and what has been written so far. The main file (a
 * stand-alone document or the frameset) is written by its name; every other part (style sheet,
 * sheet and chart pages, tab strip, images, file list) goes into the support folder next to it,
 * "name.files/". Pages in the support folder refer to each other by bare file names and to the
 * main file as "../name".
 * <p>
 * Subclasses open the streams: to files ({@link HtmlOutputContext}) or to memory
 * ({@link HtmlOutput}).
 */
public abstract class DocumentInfo {

	static final String FILE_LIST = "filelist.xml";

	/** Parts written so far, as entries with kind and file name, in order. */
	private final List parts = new ArrayList();

	/** File names written into the support folder, in order. */
	private final List supportFiles = new ArrayList();

	private final Map imageNames = new IdentityHashMap();

	/** True while a part that lies in the support folder is written. */
	private boolean inFolder;

	private boolean finished;

	/** The name of the main file, without folder. */
	public abstract String getMainFileName();

	/** Opens the main file. */
	protected abstract OutputStream openMainFile() throws IOException;

	/** Opens a file of the support folder. */
	protected abstract OutputStream openSupportFile(String name) throws IOException;

	/** The name of the support folder, with a trailing "/". */
	public String getSupportFolder() {
		String name = getMainFileName();
		int dot = name.lastIndexOf('.');
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		return name + ".files/";
	}

	/** The path from the main file to the support folder. */
	public String getBasePath() {
		return getSupportFolder();
	}

	public String getFileListName() {
		return FILE_LIST;
	}

	/** The names of the files written into the support folder. */
	public List getSupportFiles() {
		return Collections.unmodifiableList(supportFiles);
	}

	/** The parts written so far (entries with kind and file name). */
	public List getElements() {
		return Collections.unmodifiableList(parts);
	}

	public List getContents() {
		return getElements();
	}

	public List getPages() {
		return getElements();
	}

	/** Writes a document part: a stand-alone document to the main file, a page to the folder. */
	public void write(HtmlElement document) throws IOException {
		writePart(document);
	}

	/** Writes a part to the main file or into the support folder, as its kind says. */
	public void writePart(HtmlElement part) throws IOException {
		int kind = kindOf(part);
		boolean main = kind == 0 || kind == 5;
		String name = main ? getMainFileName() : part.getFileName();
		if (name == null) {
			throw new IOException("part without file name");
		}
		boolean oldInFolder = inFolder;
		inFolder = !main;
		OutputStream out = main ? openMainFile() : openSupportFile(name);
		try {
			Writer w = new OutputStreamWriter(out, "UTF-8");
			writeContent(part, w);
			w.flush();
		} finally {
			inFolder = oldInFolder;
			out.close();
		}
		if (!main) {
			addSupportFile(name);
		}
		parts.add(new Part(kind, name));
	}

	/** Draws a prepared image into the support folder as a PNG file. */
	public void writeImage(ChartImage image) throws IOException {
		BufferedImage picture = image.getImage();
		if (picture == null) {
			return;
		}
		String name = imageName(image);
		OutputStream out = openSupportFile(name);
		try {
			ImageIO.write(picture, "png", out);
		} finally {
			out.close();
		}
		addSupportFile(name);
		parts.add(new Part(2, name));
	}

	/** The address of an image, seen from the part being written. */
	public String getImageUrl(ChartImage image) {
		String name = imageName(image);
		return inFolder ? name : getSupportFolder() + name;
	}

	/**
	 * Writes the file list of the support folder (main file and every support file). Nothing is
	 * written when the folder is empty.
	 */
	public void writeFileList(DocumentInfo info) throws IOException {
		if (supportFiles.isEmpty() || supportFiles.contains(FILE_LIST)) {
			return;
		}
		OutputStream out = openSupportFile(FILE_LIST);
		try {
			Writer w = new OutputStreamWriter(out, "UTF-8");
			w.write("<xml xmlns:o=\"urn:schemas-microsoft-com:office:office\">\n");
			w.write(" <o:MainFile HRef=\"../" + escape(getMainFileName()) + "\"/>\n");
			for (int i = 0; i < supportFiles.size(); i++) {
				w.write(" <o:File HRef=\"" + escape((String) supportFiles.get(i)) + "\"/>\n");
			}
			w.write(" <o:File HRef=\"" + FILE_LIST + "\"/>\n");
			w.write("</xml>\n");
			w.flush();
		} finally {
			out.close();
		}
		addSupportFile(FILE_LIST);
	}

	/** Ends the output: writes the file list if still missing. */
	public void finish(DocumentInfo info) throws IOException {
		if (finished) {
			return;
		}
		finished = true;
		writeFileList(info);
	}

	public boolean isFinished() {
		return finished;
	}

	private void addSupportFile(String name) {
		if (!supportFiles.contains(name)) {
			supportFiles.add(name);
		}
	}

	private String imageName(ChartImage image) {
		String name = (String) imageNames.get(image);
		if (name == null) {
			name = "image" + pad(imageNames.size() + 1) + ".png";
			imageNames.put(image, name);
		}
		return name;
	}

	private static String pad(int n) {
		String s = String.valueOf(n);
		while (s.length() < 3) {
			s = "0" + s;
		}
		return s;
	}

	private static String escape(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * The kind of a part. A sheet writer reports its output format: 5 (stand-alone) makes it the
	 * main document, 3 and 4 are the sheet and chart pages of a frameset.
	 */
	static int kindOf(HtmlElement part) {
		if (part instanceof HtmlWriter) {
			int format = ((HtmlWriter) part).getFormat();
			return format == 5 ? 0 : format;
		}
		return part.getKind();
	}

	/** Writes the text of a part through the writer method each part has. */
	static void writeContent(HtmlElement part, Writer w) throws IOException {
		if (part instanceof HtmlWriter) {
			((HtmlWriter) part).writeHtml(w);
		} else if (part instanceof TabStripWriter) {
			((TabStripWriter) part).writeHtml(w);
		} else if (part instanceof HtmlStyleWriter) {
			((HtmlStyleWriter) part).writeCellStyles(w);
		} else {
			part.writeTo(w);
		}
	}

	/** An entry of the list of written parts. */
	private static final class Part implements HtmlElement {
		private final int kind;
		private final String fileName;

		Part(int kind, String fileName) {
			this.kind = kind;
			this.fileName = fileName;
		}

		public int getType() {
			return kind;
		}

		public int getKind() {
			return kind;
		}

		public String getFileName() {
			return fileName;
		}

		public String getName() {
			return fileName;
		}

		public String toString() {
			return fileName;
		}
	}
}
