/*
 * Writes the printed pages of a window to a PostScript file through a JDK stream print service.
 * run catches every exception from export, so a failure never reaches the caller; it is printed
 * and, when a display exists, shown in an error message box.
 */
package com.tf.common.filter;

import com.tf.common.debug.DebugFlags;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.print.DocFlavor;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.swing.JOptionPane;
import javax.swing.RootPaneContainer;

/**
 * Exports the printed pages of a window into a PostScript file through the JDK's stream print
 * service. The pages come from the print settings when they are Pageable or Printable, else from
 * the first Pageable or Printable component inside the window, else from the window's content
 * scaled to one page.
 */
public class ExportRunner {

	private static final String MIME = "application/postscript";

	/**
	 * The settings object matters only when it is Pageable or Printable; otherwise the pages are
	 * found from the parent.
	 */
	private final String filePath;
	private final Object settings;

	public ExportRunner(String filePath, Object settings) {
		this.filePath = filePath;
		this.settings = settings;
	}

	/** Runs the export; a failure is reported to the user over the parent. */
	public void run(Component parent) {
		try {
			export(parent);
		} catch (Exception e) {
			// The stack trace is printed when the debug flag is on or when there is no display to
			// show the message.
			if (DebugFlags.ENABLED || GraphicsEnvironment.isHeadless()) {
				e.printStackTrace();
			}
			if (!GraphicsEnvironment.isHeadless()) {
				JOptionPane.showMessageDialog(parent, filePath + "\n" + e.getMessage(), null, JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	private void export(Component parent) throws IOException, PrinterException {
		StreamPrintServiceFactory[] factories = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
				DocFlavor.SERVICE_FORMATTED.PRINTABLE, MIME);
		// The output file is opened only after a service is found, so a missing service leaves no
		// file behind.
		if (factories.length == 0) {
			throw new IOException("no " + MIME + " print service");
		}
		OutputStream out = new FileOutputStream(filePath);
		try {
			StreamPrintService service = factories[0].getPrintService(out);
			PrinterJob job = PrinterJob.getPrinterJob();
			job.setPrintService(service);
			// Order of preference: the settings, then the first Pageable or Printable component in
			// the window, then the whole content.
			Object source = settings instanceof Pageable || settings instanceof Printable ? settings : findSource(parent);
			if (source instanceof Pageable) {
				job.setPageable((Pageable) source);
			} else if (source instanceof Printable) {
				job.setPrintable((Printable) source);
			} else {
				// If the parent is null, the printable has no component and yields no pages.
				job.setPrintable(new ComponentPrintable(content(parent)));
			}
			job.print();
			service.dispose();
		} finally {
			// The stream is closed on both success and failure.
			out.close();
		}
	}

	/**
	 * Depth-first search in component order; a container is tested before its children, and the
	 * first match wins.
	 */
	private static Object findSource(Component c) {
		if (c == null) {
			return null;
		}
		if (c instanceof Pageable || c instanceof Printable) {
			return c;
		}
		if (c instanceof Container) {
			Component[] children = ((Container) c).getComponents();
			for (int i = 0; i < children.length; i++) {
				Object found = findSource(children[i]);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static Component content(Component parent) {
		if (parent instanceof RootPaneContainer) {
			return ((RootPaneContainer) parent).getContentPane();
		}
		return parent;
	}

	/** Prints a component scaled to fit one page. */
	private static class ComponentPrintable implements Printable {

		private final Component component;

		ComponentPrintable(Component component) {
			this.component = component;
		}

		public int print(Graphics g, PageFormat pf, int page) {
			// Everything goes on a single page, so page index 0 is the only one.
			if (page > 0 || component == null) {
				return NO_SUCH_PAGE;
			}
			Graphics2D g2 = (Graphics2D) g;
			g2.translate(pf.getImageableX(), pf.getImageableY());
			// Width and height are at least 1, which avoids dividing by zero for a component that
			// has not been laid out.
			double w = Math.max(1, component.getWidth());
			double h = Math.max(1, component.getHeight());
			// Shrinks the component to fit but never enlarges it. A 1000x500 component on a
			// 468x648 area gives min(0.468, 1.296) = 0.468, while a 300x200 one gives 1.56, which
			// is capped at 1.0.
			double scale = Math.min(1.0, Math.min(pf.getImageableWidth() / w, pf.getImageableHeight() / h));
			g2.scale(scale, scale);
			component.printAll(g2);
			return PAGE_EXISTS;
		}
	}
}
