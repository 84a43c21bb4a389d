/*
 * Shows a scrollable-free, one-page-at-a-time print preview. The constructor fixes the page format
 * and page count once, builds a button bar over a grey page view, and shows the first page. The
 * Previous and Next buttons move the current page index through setPage, which clamps it and
 * repaints. The page view paints by handing the scaled page to the same printable that printing
 * uses. Close hands control back to the frame by ending its preview mode.
 */
package com.tf.calcview.action;

import com.tf.calcview.CalcViewFrame;
import com.tf.ccdoc.ActiveSheet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The print preview a window shows in preview mode: the pages of the active sheet as File > Print
 * splits them (page setup, header and footer, print area), one at a time, with Previous, Next and
 * Close. Close ends the window's preview mode.
 */
public class PrintPreviewPanel extends JPanel implements ActionListener {

	private static final long serialVersionUID = 1L;

	private final CalcViewFrame frame;
	private final CVPrintAction.SheetPrintable printable;
	private final PageFormat format;
	private final int pageCount;
	private int page;

	private final JButton previousButton = new JButton("Previous");
	private final JButton nextButton = new JButton("Next");
	private final JButton closeButton = new JButton("Close");
	private final JLabel status = new JLabel();
	private final JComponent pageView = new JComponent() {
		private static final long serialVersionUID = 1L;

		protected void paintComponent(Graphics g) {
			paintPage((Graphics2D) g);
		}
	};

	public PrintPreviewPanel(CalcViewFrame frame, ActiveSheet sheet) {
		super(new BorderLayout());
		this.frame = frame;
		printable = new CVPrintAction.SheetPrintable(sheet);
		// The page format comes from the sheet's page setup on the default printer job; pageCount
		// is taken from it once and stays fixed for this panel.
		format = CVPrintAction.createPageFormat(PrinterJob.getPrinterJob(), sheet.getPageSetup());
		pageCount = printable.getPageCount(format);

		JPanel bar = new JPanel(new FlowLayout(FlowLayout.LEFT));
		previousButton.setName("PreviewPrevious");
		nextButton.setName("PreviewNext");
		closeButton.setName("PreviewClose");
		bar.add(previousButton);
		bar.add(nextButton);
		bar.add(closeButton);
		bar.add(status);
		previousButton.addActionListener(this);
		nextButton.addActionListener(this);
		closeButton.addActionListener(this);
		pageView.setBackground(Color.GRAY);
		pageView.setOpaque(true);
		add(bar, BorderLayout.NORTH);
		add(pageView, BorderLayout.CENTER);
		setPage(0);
	}

	private void setPage(int index) {
		// Clamps into 0..pageCount-1, e.g. with 3 pages an index of 5 gives 2 and -1 gives 0, so
		// the buttons can never step past either end.
		page = Math.max(0, Math.min(index, pageCount - 1));
		status.setText("Page " + (page + 1) + " of " + pageCount);
		previousButton.setEnabled(page > 0);
		nextButton.setEnabled(page < pageCount - 1);
		pageView.repaint();
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == previousButton) {
			setPage(page - 1);
		} else if (e.getSource() == nextButton) {
			setPage(page + 1);
		} else if (e.getSource() == closeButton) {
			frame.setPreviewMode(false);
		}
	}

	/** The page, scaled to fit the view, on a grey ground. */
	private void paintPage(Graphics2D g) {
		g.setColor(Color.GRAY);
		g.fillRect(0, 0, pageView.getWidth(), pageView.getHeight());
		// Leaves a 10-pixel margin on each side and fits the whole page, e.g. a 620x820 view and a
		// 612x792 page give min(600/612, 800/792) ≈ 0.98.
		double scale = Math.min((pageView.getWidth() - 20) / format.getWidth(), (pageView.getHeight() - 20) / format.getHeight());
		// A view 20 pixels or less across leaves only the grey ground.
		if (scale <= 0) {
			return;
		}
		// A copy of the graphics, so the translate, scale and clip below never reach the
		// component's own graphics; it is disposed in the finally block.
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// Centres the scaled page horizontally and puts it 10 pixels below the top.
			g2.translate((pageView.getWidth() - format.getWidth() * scale) / 2, 10);
			g2.scale(scale, scale);
			Rectangle2D sheetOfPaper = new Rectangle2D.Double(0, 0, format.getWidth(), format.getHeight());
			g2.setColor(Color.WHITE);
			g2.fill(sheetOfPaper);
			g2.setColor(Color.BLACK);
			g2.draw(sheetOfPaper);
			// Keeps whatever the printable draws inside the paper.
			g2.clip(sheetOfPaper);
			// The printable draws in page-format units; the scale set above maps them to the view.
			printable.print(g2, format, page);
		} catch (PrinterException e) {
			// nothing more can be drawn of this page
		} finally {
			g2.dispose();
		}
	}
}
