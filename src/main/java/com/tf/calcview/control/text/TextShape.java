/*
 * Reads and writes the character formatting of shape texts through the book's font list, where
 * each text run holds only an index into that list. Reads take the font at a run's index;
 * getFontSize walks every run of every text to detect mixed sizes. Every setter except
 * setAlignment builds a FontChange and passes it to change(), which copies each run's font, edits
 * the copy, registers it in the list and rewrites the run with the returned index. The static
 * helpers set and read a document's modified flag, kept as a document property.
 */
package com.tf.calcview.control.text;

import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CellShapeText;
import com.tf.xcom.ccformat.format.CellFormat;
import com.tf.xcom.ccformat.format.FormatContext;
import com.tf.xcom.ccformat.format.FormatList;
import com.tf.xcom.ccformat.format.PaletteModel;
import com.tf.xcom.cctext.TextPosition;

import java.awt.Color;

import javax.swing.text.Document;

/**
 * The character formatting of the text of one or more selected shapes. Reading gives the font
 * of the first run of the first text; setting changes every run of every text, registering the
 * changed fonts in the book's font list.
 */
public class TextShape {

	private final CellShapeText[] texts;
	private final FormatList fonts;

	public TextShape(CalcBook book, CellShapeText[] texts) {
		// A null array becomes empty, so every loop runs zero times and getFont returns a default
		// format.
		this.texts = texts == null ? new CellShapeText[0] : texts;
		FormatList list = book != null ? book.getFonts() : null;
		// Without a book font list a new FormatList is used, so indexes written into the runs
		// refer to that list.
		this.fonts = list != null ? list : new FormatList();
	}

	public TextShape(CalcBook book, CellShapeText text) {
		this(book, text == null ? null : new CellShapeText[] { text });
	}

	/** True when the text of the document changed since it was last committed. */
	public static boolean isModified(Document doc) {
		return doc != null && Boolean.TRUE.equals(doc.getProperty(CalcStyledDocument.MODIFIED));
	}

	public static void clearModified(Document doc) {
		if (doc != null) {
			doc.putProperty(CalcStyledDocument.MODIFIED, Boolean.FALSE);
		}
	}

	public static void setModified(Document doc) {
		if (doc != null) {
			doc.putProperty(CalcStyledDocument.MODIFIED, Boolean.TRUE);
		}
	}

	public CellShapeText[] getTexts() {
		return texts;
	}

	public boolean isEmpty() {
		return texts.length == 0;
	}

	/** The font of the first run of the first text. */
	public CellFormat getFont() {
		if (texts.length == 0) {
			return new CellFormat();
		}
		TextPosition[] runs = texts[0].getPositions();
		// A text without runs is read as using font index 0.
		return fontAt(runs != null && runs.length > 0 ? runs[0].getFontIndex() : 0);
	}

	public boolean isBold() {
		return getFont().isBold();
	}

	public boolean isItalic() {
		return getFont().isItalic();
	}

	public boolean isUnderline() {
		return getFont().getUnderline() != CellFormat.UNDERLINE_NONE;
	}

	public String getFontName() {
		return getFont().getFontName();
	}

	/** The size in whole points, or -1 when the runs have different sizes. */
	public int getFontSize() {
		int size = -1;
		for (int i = 0; i < texts.length; i++) {
			TextPosition[] runs = texts[i].getPositions();
			// A text without runs counts as one run at font index 0; for run sizes 10, 10, 12 the
			// first sets size to 10 and the third returns -1.
			int n = runs == null || runs.length == 0 ? 1 : runs.length;
			for (int k = 0; k < n; k++) {
				int s = Math.round(fontAt(runs == null || runs.length == 0 ? 0 : runs[k].getFontIndex()).getSize());
				if (size < 0) {
					size = s;
				} else if (size != s) {
					return -1;
				}
			}
		}
		// With no texts at all, size stays -1 and the default CellFormat size, rounded, is
		// returned.
		return size < 0 ? Math.round(new CellFormat().getSize()) : size;
	}

	/** CellShapeText.ALIGN_LEFT, ALIGN_CENTER or ALIGN_RIGHT of the first text. */
	public int getAlignment() {
		return texts.length == 0 ? CellShapeText.ALIGN_LEFT : texts[0].getAlignment();
	}

	public void setAlignment(int alignment) {
		for (int i = 0; i < texts.length; i++) {
			texts[i].setAlignment(alignment);
		}
	}

	public void setBold(final boolean bold) {
		change(new FontChange() {
			void apply(CellFormat f) {
				f.setBold(bold);
			}
		});
	}

	public void setItalic(final boolean italic) {
		change(new FontChange() {
			void apply(CellFormat f) {
				f.setItalic(italic);
			}
		});
	}

	public void setUnderline(final boolean underline) {
		change(new FontChange() {
			void apply(CellFormat f) {
				f.setUnderline(underline ? CellFormat.UNDERLINE_SINGLE : CellFormat.UNDERLINE_NONE);
			}
		});
	}

	public void setFontName(final String name) {
		if (name == null) {
			return;
		}
		change(new FontChange() {
			void apply(CellFormat f) {
				f.setName(name);
			}
		});
	}

	public void setFontSize(final int size) {
		if (size <= 0) {
			return;
		}
		change(new FontChange() {
			void apply(CellFormat f) {
				f.setSize(size);
			}
		});
	}

	/** Sets the color nearest to the given one in the default palette. */
	public void setColor(Color color) {
		if (color == null) {
			return;
		}
		PaletteModel palette = FormatContext.getDefault() != null ? FormatContext.getDefault().getPalette() : null;
		if (palette == null) {
			palette = new PaletteModel();
		}
		// Masking drops the alpha byte, so only the 24-bit RGB value is matched against the
		// palette.
		setColorIndex(palette.getNearestIndex(color.getRGB() & 0xFFFFFF));
	}

	public void setColorIndex(final int index) {
		change(new FontChange() {
			void apply(CellFormat f) {
				// The palette index is stored narrowed to a byte.
				f.setColor((byte) index);
			}
		});
	}

	private CellFormat fontAt(int index) {
		Object f = fonts.getFont(index);
		// An index the list doesn't resolve to a CellFormat reads as a default format.
		return f instanceof CellFormat ? (CellFormat) f : new CellFormat();
	}

	private void change(FontChange change) {
		for (int i = 0; i < texts.length; i++) {
			TextPosition[] runs = texts[i].getPositions();
			if (runs == null || runs.length == 0) {
				// A text without runs gets one run from offset 0 with font 0, so the change
				// applies to the whole text.
				runs = new TextPosition[] { new TextPosition((short) 0, (short) 0) };
			}
			TextPosition[] changed = new TextPosition[runs.length];
			for (int k = 0; k < runs.length; k++) {
				// The font is cloned so the object already in the list is not altered and anything
				// else using that index keeps its format.
				CellFormat f = (CellFormat) fontAt(runs[k].getFontIndex()).clone();
				change.apply(f);
				int index = fonts.addFormat(f);
				// The run keeps its start offset; only its font index changes, narrowed to a
				// short.
				changed[k] = new TextPosition(runs[k].getStart(), (short) index);
			}
			// Each text's run array is replaced as a whole after all its runs are rebuilt.
			texts[i].setPositions(changed);
		}
	}

	/**
	 * One edit to a font copy, called once for each run by change().
	 */
	private abstract static class FontChange {
		abstract void apply(CellFormat f);
	}
}
