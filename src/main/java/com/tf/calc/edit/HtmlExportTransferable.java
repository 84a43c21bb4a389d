/*
 * Supplies sheet cells as an HTML string under the HTML transfer flavor. The string either comes
 * straight from the constructor or is built by generateHtml from the transfer context. getData
 * returns whatever html holds, which for a context-built instance is null until generateHtml has
 * run.
 */
package com.tf.calc.edit;

import com.tf.calc.io.html.write.HtmlWriteException;
import com.tf.calc.io.html.write.HtmlOutput;
import com.tf.calc.io.html.write.HtmlWriterFactory;
import com.tf.calc.io.html.write.HtmlWritable;
import com.tf.calcview.edit.TransferContext;
import com.tf.calcview.edit.TransferFlavors;
import com.tf.calcview.view.BaseBookView;
import com.tf.ccdoc.CcDocumentRowRange;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;

/**
 * <p>This class is a transferable for exporting cell-ranges as html.</p>
 */
public class HtmlExportTransferable extends com.tf.calcview.edit.CellTransferable {
    private String html;
    
    public HtmlExportTransferable(TransferContext finder) {
        super(finder);
    }
    
    public HtmlExportTransferable(String htmlString) {
        super(null);
        this.html = htmlString;
    }

    public DataFlavor getDataFlavor() {
        return TransferFlavors.HTML;
    }
    
    public Object getData() {
        return html;
    }
    
    /**
     * Reads the view, sheet and ranges from the context and merges every range into a clone of the
     * first with union, leaving the first range itself unchanged; an empty ranges array fails on
     * its first element.
     */
    protected void generateHtml() {
        BaseBookView view = (BaseBookView)context.get("bookView");
        com.tf.ccdoc.ActiveSheet sheet = (com.tf.ccdoc.ActiveSheet)context.get("sheet");
        CcDocumentRowRange[] ranges = (CcDocumentRowRange[])context.get("ranges");
        CcDocumentRowRange wholeRange = (CcDocumentRowRange)ranges[0].clone();
        for (int i = 1; i < ranges.length; i++) {
            wholeRange.union(ranges[i]);
        }
        // Output is rooted in the JVM temp directory, with the path read from the view's
        // preferences and null given as its default.
        String tmpDir = System.getProperty("java.io.tmpdir");
        HtmlOutput writer = new HtmlOutput(tmpDir);
        String fileName = view.getPreferences().getString("String Path", null);
        writer.setPath(fileName);
        HtmlWritable htmlWriter = HtmlWriterFactory.createWriter(sheet, wholeRange, -1);
        // An IOException is rethrown as HtmlWriteException, and html is set only after the write
        // succeeds.
        try {
            htmlWriter.write(writer);
        } catch (IOException ie) {
            throw new HtmlWriteException("Html export failed !", ie);
        }
        html = writer.getHtml();
    }
}
