package com.tf.calcview.action;

import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.calcview.util.CalcPropertyEvent;
import com.tf.calcview.view.BaseBookView;
import com.tf.calcview.view.BookDocument;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.PageSetup;
import com.tf.ccdoc.SectionContent;
import com.tf.ccdoc.SectionTarget;
import com.tf.common.control.MessageBox;
import com.tf.common.manager.HelpManager;
import com.tf.xcom.util.UnitConverter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.SheetCollate;
import javax.swing.Action;
import javax.swing.ActionMap;

/**
 * File > Print: prints the used cells (or the print area) of the active sheet, page by page (down,
 * then across), with the sheet's page setup (orientation, margins, scale or fit to pages, gridlines)
 * and its header and footer. Without a
 * printer, or when asked to print to a file, the pages go into a file: a PDF (drawn with OpenPDF)
 * when the file name ends with ".pdf", else PostScript through the JDK's print-to-file stream
 * service. The file is the one given, else the "filePath" of the window's "SaveAsPDFAction", else the file named by the
 * system property "tfcalc.print.file", else "&lt;book&gt;.ps" in the suite's home folder.
 */
public class CVPrintAction extends AbstractCalcAction {

	public static final String NAME = "PrintAction";

	/** System property naming the file that printing goes to when there is no printer. */
	public static final String PRINT_FILE_PROPERTY = "tfcalc.print.file";

	public static final CVPrintAction INSTANCE = new CVPrintAction(
			new ActionBinding[] { CalcViewWorksheetAction.INSTANCE });

	protected CVPrintAction(ActionBinding[] bindings) {
		super(NAME, bindings);
	}

	public void actionPerformed(ActionEvent e) {
		CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
		BaseBookView view = frame == null ? null : frame.getBookView();
		if (view != null && view.canPrint(true)) {
			printView(view, false, null, null, null, 1, true, true);
		}
	}

	/**
	 * Prints the active sheet of the view.
	 *
	 * @param toFile print into a file rather than to a printer
	 * @param fileName the file; null for the default one (see the class comment)
	 * @param service the printer; null for the default printer
	 * @param format the page format; null for the one of the sheet's page setup
	 * @param copies the number of copies
	 * @param collate whether copies are collated
	 * @param showDialog whether the print dialog is shown first (printers only)
	 * @return true when the job was sent
	 */
	public static boolean printView(BaseBookView view, boolean toFile, String fileName, PrintService service,
			PageFormat format, int copies, boolean collate, boolean showDialog) {
		ActiveSheet sheet = view == null ? null : view.getActiveSheet();
		if (sheet == null) {
			return false;
		}
		CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
		Component parent = frame instanceof Component ? (Component) frame : null;
		if (frame != null) {
			frame.propertyChange(new CalcPropertyEvent(view, "beforePrint", null, null));
		}
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setJobName(getBookName(view));
		PageFormat pf = format != null ? format : createPageFormat(job, sheet.getPageSetup());
		job.setPrintable(new SheetPrintable(sheet), pf);

		if (!toFile && service == null) {
			service = PrintServiceLookup.lookupDefaultPrintService();
		}
		OutputStream out = null;
		try {
			if (toFile || service == null) {
				if (fileName == null) {
					fileName = toFile ? getRequestedFile(frame) : null;
				}
				if (fileName == null) {
					fileName = getDefaultPrintFile(view);
				}
				File file = new File(fileName);
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				out = new FileOutputStream(file);
				if (isPdfFile(fileName)) {
					SheetPrintable printable = new SheetPrintable(sheet);
					OutputStream pdf = out;
					out = null;
					PdfPageWriter.write(printable, pf, pdf, getBookName(view), !printable.isLatin1Only());
					return true;
				}
				StreamPrintService sps = getStreamService(fileName, out);
				if (sps == null) {
					MessageBox.showWarning(parent, "No print service can write the file '" + fileName + "'.");
					return false;
				}
				job.setPrintService(sps);
			} else {
				job.setPrintService(service);
				if (showDialog && !GraphicsEnvironment.isHeadless() && !job.printDialog()) {
					return false;
				}
			}
			PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
			attributes.add(new Copies(Math.max(1, copies)));
			attributes.add(collate ? SheetCollate.COLLATED : SheetCollate.UNCOLLATED);
			job.print(attributes);
		} catch (PrinterException ex) {
			MessageBox.showWarning(parent, "Printing failed: " + ex.getMessage());
			return false;
		} catch (IOException ex) {
			MessageBox.showWarning(parent, "Cannot write the file '" + fileName + "': " + ex.getMessage());
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ex) {
					// the job has ended; nothing more to write
				}
			}
		}
		return true;
	}

	static boolean isPdfFile(String fileName) {
		return fileName.toLowerCase(Locale.US).endsWith(".pdf");
	}

	/** A PostScript stream service writing to the stream. */
	static StreamPrintService getStreamService(String fileName, OutputStream out) {
		DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
		StreamPrintServiceFactory[] ps = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(flavor,
				DocFlavor.BYTE_ARRAY.POSTSCRIPT.getMimeType());
		return ps.length > 0 ? ps[0].getPrintService(out) : null;
	}

	/** The file a Save as PDF asked for, kept as "filePath" on the window's "SaveAsPDFAction". */
	static String getRequestedFile(CalcViewFrame frame) {
		ActionMap map = frame == null ? null : frame.getActionMap();
		Action pdf = map == null ? null : map.get("SaveAsPDFAction");
		Object path = pdf == null ? null : pdf.getValue("filePath");
		return path == null ? null : path.toString();
	}

	static String getDefaultPrintFile(BaseBookView view) {
		String file = System.getProperty(PRINT_FILE_PROPERTY);
		if (file != null && file.length() > 0) {
			return file;
		}
		String name = getBookName(view);
		int dot = name.lastIndexOf('.');
		if (dot > 0) {
			name = name.substring(0, dot);
		}
		return new File(HelpManager.getHomeDirectory(), name + ".ps").getPath();
	}

	static String getBookName(BaseBookView view) {
		BookDocument doc = view.getBookDocument();
		String path = doc == null ? null : doc.getString("String Path", null);
		return path == null || path.length() == 0 ? "Book" : new File(path).getName();
	}

	/** The page format of the page setup: orientation and margins (given in screen pixels). */
	static PageFormat createPageFormat(PrinterJob job, PageSetup setup) {
		PageFormat pf = job.defaultPage();
		if (setup == null) {
			return pf;
		}
		Paper paper = pf.getPaper();
		double w = paper.getWidth();
		double h = paper.getHeight();
		double k = 72.0 / UnitConverter.PIXELS_PER_INCH;
		double left = setup.getLeftMargin() * k;
		double right = setup.getRightMargin() * k;
		// The header and footer print inside the imageable area too.
		double top = Math.min(setup.getTopMargin(), setup.getHeaderMargin()) * k;
		double bottom = Math.min(setup.getBottomMargin(), setup.getFooterMargin()) * k;
		if (setup.isLandscape()) {
			pf.setOrientation(PageFormat.LANDSCAPE);
			// paper coordinates are those of the portrait page
			paper.setImageableArea(top, right, Math.max(72, w - top - bottom), Math.max(72, h - left - right));
		} else {
			pf.setOrientation(PageFormat.PORTRAIT);
			paper.setImageableArea(left, top, Math.max(72, w - left - right), Math.max(72, h - top - bottom));
		}
		pf.setPaper(paper);
		return pf;
	}

	/** The used cells of a sheet as pages. */
	static class SheetPrintable implements Printable {

		private final ActiveSheet sheet;

		private final PageSetup setup;

		private List pages;

		private double scale;

		SheetPrintable(ActiveSheet sheet) {
			this.sheet = sheet;
			this.setup = sheet.getPageSetup();
		}

		public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException {
			if (pages == null) {
				paginate(pf);
			}
			if (pageIndex >= pages.size()) {
				return NO_SUCH_PAGE;
			}
			int[] page = (int[]) pages.get(pageIndex);
			Graphics2D g2 = (Graphics2D) g.create();
			try {
				g2.translate(pf.getImageableX(), cellsTop(pf));
				g2.scale(scale, scale);
				paintPage(g2, page[0], page[1], page[2], page[3]);
			} finally {
				g2.dispose();
			}
			if (setup != null) {
				paintSection(g, pf, setup.getHeader(), pageIndex, true);
				paintSection(g, pf, setup.getFooter(), pageIndex, false);
			}
			return PAGE_EXISTS;
		}

		/** Where the cells begin on the page: at the top margin, below the header. */
		private double cellsTop(PageFormat pf) {
			double k = 72.0 / UnitConverter.PIXELS_PER_INCH;
			return setup == null ? pf.getImageableY() : Math.max(pf.getImageableY(), setup.getTopMargin() * k);
		}

		/** Where the cells end on the page: at the bottom margin, above the footer. */
		private double cellsBottom(PageFormat pf) {
			double k = 72.0 / UnitConverter.PIXELS_PER_INCH;
			double end = pf.getImageableY() + pf.getImageableHeight();
			return setup == null ? end : Math.min(end, pf.getHeight() - setup.getBottomMargin() * k);
		}

		/** The number of pages of the format. */
		int getPageCount(PageFormat pf) {
			if (pages == null) {
				paginate(pf);
			}
			return pages.size();
		}

		/** The header in the top margin or the footer in the bottom margin: left, center and right sections. */
		private void paintSection(Graphics g, PageFormat pf, SectionTarget target, int pageIndex, boolean header) {
			if (target == null) {
				return;
			}
			Graphics2D g2 = (Graphics2D) g.create();
			try {
				g2.setColor(Color.BLACK);
				g2.setFont(new Font("SansSerif", Font.PLAIN, 10));
				FontMetrics fm = g2.getFontMetrics();
				double k = 72.0 / UnitConverter.PIXELS_PER_INCH;
				float y = header ? (float) (setup.getHeaderMargin() * k + fm.getAscent())
						: (float) (pf.getHeight() - setup.getFooterMargin() * k - fm.getDescent());
				double x = pf.getImageableX();
				double w = pf.getImageableWidth();
				SectionContent[][] parts = { target.getLeft(), target.getCenter(), target.getRight() };
				for (int i = 0; i < 3; i++) {
					String text = sectionText(parts[i], pageIndex);
					int sw = fm.stringWidth(text);
					g2.drawString(text, (float) (i == 0 ? x : i == 1 ? x + (w - sw) / 2 : x + w - sw), y);
				}
			} finally {
				g2.dispose();
			}
		}

		/** The printed text of a section: page numbers of this printout, other fields as the preview shows them. */
		String sectionText(SectionContent[] runs, int pageIndex) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; runs != null && i < runs.length; i++) {
				int type = runs[i].getType();
				if (type == SectionContent.PAGE) {
					sb.append(pageIndex + 1);
				} else if (type == SectionContent.PAGES) {
					sb.append(pages.size());
				} else {
					sb.append(SectionContent.toText(sheet.getBook(), runs[i], true));
				}
			}
			return sb.toString();
		}

		/** The sheet's print area, or null: the sheets of the edit layer keep it (getPrintArea). */
		CcDocumentRowRange getPrintArea() {
			try {
				Object area = sheet.getClass().getMethod("getPrintArea").invoke(sheet);
				return area instanceof CcDocumentRowRange ? (CcDocumentRowRange) area : null;
			} catch (Exception e) {
				return null;
			}
		}

		/** Whether all the cell texts of the used range are Latin-1, which the standard PDF fonts show. */
		boolean isLatin1Only() {
			CharsetEncoder latin1 = Charset.forName("ISO-8859-1").newEncoder();
			int lastRow = sheet.getLastRow();
			int lastCol = sheet.getLastColumn();
			for (int r = Math.max(0, sheet.getFirstRow()); r <= lastRow; r++) {
				for (int c = Math.max(0, sheet.getFirstColumn()); c <= lastCol; c++) {
					String text = sheet.getCellText(r, c);
					if (text != null && !latin1.canEncode(text)) {
						return false;
					}
				}
			}
			return true;
		}

		/** Splits the used cells into pages of rows r1..r2 and columns c1..c2. */
		private void paginate(PageFormat pf) {
			pages = new ArrayList();
			int firstRow = Math.max(0, sheet.getFirstRow());
			int lastRow = sheet.getLastRow();
			int firstCol = Math.max(0, sheet.getFirstColumn());
			int lastCol = sheet.getLastColumn();
			// With a print area only its cells are printed.
			CcDocumentRowRange area = getPrintArea();
			if (area != null) {
				firstRow = area.getFirstRow();
				lastRow = area.getLastRow();
				firstCol = area.getFirstColumn();
				lastCol = area.getLastColumn();
			}
			scale = setup == null ? 1.0 : Math.max(10, setup.getScale()) / 100.0;
			if (lastRow < firstRow || lastCol < firstCol) {
				scale = 1.0;
				pages.add(new int[] { 0, 0, -1, -1 });
				return;
			}
			double width = pf.getImageableWidth();
			double height = Math.max(1, cellsBottom(pf) - cellsTop(pf));
			if (setup != null && setup.isFitToPage()) {
				double totalW = sheet.measureColumns(firstCol, lastCol + 1) / 20.0;
				double totalH = sheet.measureRows(firstRow, lastRow + 1) / 20.0;
				double sw = setup.getFitWidth() > 0 ? width * setup.getFitWidth() / Math.max(1, totalW) : Double.MAX_VALUE;
				double sh = setup.getFitHeight() > 0 ? height * setup.getFitHeight() / Math.max(1, totalH) : Double.MAX_VALUE;
				scale = Math.min(1.0, Math.min(sw, sh));
			}
			List colBreaks = breaks(firstCol, lastCol, width / scale, false);
			List rowBreaks = breaks(firstRow, lastRow, height / scale, true);
			for (int c = 0; c < colBreaks.size(); c++) {
				int[] cols = (int[]) colBreaks.get(c);
				for (int r = 0; r < rowBreaks.size(); r++) {
					int[] rows = (int[]) rowBreaks.get(r);
					pages.add(new int[] { rows[0], cols[0], rows[1], cols[1] });
				}
			}
		}

		private List breaks(int first, int last, double room, boolean rows) {
			List list = new ArrayList();
			int start = first;
			double used = 0;
			for (int i = first; i <= last; i++) {
				double size = (rows ? sheet.getRowHeight(i) : sheet.getColumnWidth(i)) / 20.0;
				if (used > 0 && used + size > room) {
					list.add(new int[] { start, i - 1 });
					start = i;
					used = 0;
				}
				used += size;
			}
			list.add(new int[] { start, last });
			return list;
		}

		private void paintPage(Graphics2D g, int r1, int c1, int r2, int c2) {
			boolean grid = setup != null && setup.isPrintGridlines();
			g.setFont(new Font("SansSerif", Font.PLAIN, 10));
			FontMetrics fm = g.getFontMetrics();
			Shape clip = g.getClip();
			double y = 0;
			for (int r = r1; r <= r2; r++) {
				double h = sheet.getRowHeight(r) / 20.0;
				if (h <= 0) {
					continue;
				}
				double x = 0;
				for (int c = c1; c <= c2; c++) {
					double w = sheet.getColumnWidth(c) / 20.0;
					if (w <= 0) {
						continue;
					}
					if (grid) {
						g.setColor(Color.LIGHT_GRAY);
						g.draw(new Rectangle2D.Double(x, y, w, h));
					}
					String text = sheet.getCellText(r, c);
					if (text != null && text.length() > 0) {
						g.setColor(Color.BLACK);
						g.clip(new Rectangle2D.Double(x, y, w, h));
						float baseline = (float) (y + h - Math.max(1, (h - fm.getAscent()) / 2) - fm.getDescent() / 2.0);
						float tx = (float) (x + 2);
						if (!sheet.isText(r, c)) {
							tx = (float) Math.max(x + 2, x + w - 2 - fm.stringWidth(text));
						}
						g.drawString(text, tx, baseline);
						g.setClip(clip);
					}
					x += w;
				}
				y += h;
			}
			if (grid) {
				g.setColor(Color.LIGHT_GRAY);
				g.draw(new Line2D.Double(0, 0, 0, y));
			}
		}
	}

	protected String getMenuText() {
		return "Print...";
	}

	protected int getMnemonic() {
		return KeyEvent.VK_P;
	}

	protected String getShortDescription() {
		return "Print";
	}

	protected String getIconPath() {
		return "com/tf/common/images/common_Print_18.png";
	}
}
