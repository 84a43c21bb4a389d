package com.tf.calc.io.html;

import com.tf.calc.CalcPreferences;
import com.tf.calc.CalcSettingsManager;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.io.html.read.HtmlCharsetDetector;
import com.tf.calc.io.html.read.HtmlParseException;
import com.tf.calc.io.html.read.HtmlReader;
import com.tf.calc.io.html.read.ParseContext;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.util.ProgressSource;
import com.tf.ccdoc.CalcBook;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccdoc.RangeList;
import com.tf.ccfilter.ChainedFilter;
import com.tf.ccfilter.FileOutputTarget;
import com.tf.ccfilter.ImportFilter;
import com.tf.io.XFUtil;
import com.tf.io.XFile;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * HTML ImportFilter<br>
 * HTML file 을 읽어들여서 문서 데이터 정보로 전환한다.<br>
 */
public class HtmlImportFilter implements ImportFilter, ProgressSource {
    
    /** the book to save to */
    private CalcDocument document;

    /** the source input stream data */
    private byte[] data;
    
    /** html reader */
    ParseContext reader;
    
    /**
     * The document is built and set up as soon as the filter is created, before any source is
     * given.
     */
    public HtmlImportFilter(CalcDocument _doc) {
        setupDocument(_doc);
    }
    
    /**
     * Sheets are created first, then preferences, defaults and custom lists are applied to that
     * document.
     */
    private void setupDocument(CalcDocument doc) {
        document = doc;
        document.createSheets(CalcPreferences.getSheetsInNewBook());
        document.getOptions().applyPreferences(CalcSettingsManager.getPreferenceManager().getDocumentPreferences());
        document.initDefaults();
        document.getCustomListStore().setCustomLists(CalcPreferences.getCustomList());
    }
    
    public int getFormatId() {
        
        return 4;
    }

    public CalcBook getDocument() {
        
        return document;
    }

    public boolean doImport() throws IOException {
        
        try {
            // setSource must run first to fill data. The charset is guessed from the raw bytes
            // before they are decoded, and the whole file is held in memory.
            reader = HtmlReader.read(new InputStreamReader(new ByteArrayInputStream(data), HtmlCharsetDetector.detect(data)), document.getFormatManager());
            
            // Conversion starts at the first row and column; the same one-cell range becomes the
            // selection of sheet 0.
            CcDocumentRowRange range = new CcDocumentRowRange(0, 0, 0, 0);
            CcDocumentRowRange converted = reader.convert(range);
            
            document.createSheets(1);
            SheetDocument sheet = (SheetDocument)document.getSheet(0);
            reader.bindStyle((SheetDocument)document.getSheet(0), converted);
            sheet.setSelection(new RangeList(range));
            
            return true;

        } catch (Exception ex){
        
            // throw the exception
            if( ex instanceof IOException ) {
                // IOException and HtmlParseException pass through unchanged; any other Exception,
                // including a missing source, becomes an HtmlParseException with message 67.
                throw (IOException) ex;
            }

            if( ex instanceof HtmlParseException ) {
                throw (HtmlParseException) ex;
            }

            // any other exception
            throw new HtmlParseException(UiResources.getMessage(67));
        }
    }

    public ChainedFilter[] getPreFilters() {
        
        return null;
    }

    public ChainedFilter[] getPostFilters() {
        
        return null;
    }

    public void setSource(FileOutputTarget source) throws IOException {
        
        data = XFUtil.toByteArray(new XFile(source.getFilePath()));
    }

    /**
     * Zero until doImport has created the reader.
     */
    public int getRowCount() {
        
        if (reader == null)
            return 0;
        
        return reader.getRowCount();
    }

    public int getStartRow() {
        
        return 0;
    }

    public int getColumnCount() {
        
        if (reader == null)
            return 0;
        
        return reader.getColumnCount();
    }
}
