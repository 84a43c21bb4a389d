/*
 * Imports an HTML file into a CalcDocument. setSource records the path and reads the whole file
 * into memory, and doImport then decodes the bytes with a detected charset. When the page links to
 * sheet pages, each linked page is parsed into a sheet of its own; otherwise the page itself is
 * parsed into one sheet. Parsing goes through HtmlReader, whose result stays in the reader field
 * so the progress methods report the row and column counts of the last page read.
 */
package com.tf.calc.io.html;

import com.tf.calc.CalcPreferences;
import com.tf.calc.CalcSettingsManager;
import com.tf.calc.doc.CalcDocument;
import com.tf.calc.doc.SheetDocument;
import com.tf.calc.io.html.read.HtmlCharsetDetector;
import com.tf.calc.io.html.read.HtmlDocumentHandler;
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
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

    /** the path of the source file */
    private String path;

    /** A sheet page that a frameset page (a book of several sheets) names, and the name of a sheet's tab. */
    private static final Pattern SHEET_LINK = Pattern.compile("<link id=\"shLink\" href=\"([^\"]+)\">");
    /**
     * SHEET_LINK captures a linked page path; SHEET_NAME captures a tab index and its quoted name,
     * e.g. c_rgszSh[1] = "Q&amp;A"; yields index 1 and name Q&amp;A.
     */
    private static final Pattern SHEET_NAME = Pattern.compile("c_rgszSh\\[(\\d+)\\] = \"(.*)\";");
    
    /**
     * The given document is prepared at once, so it already holds the preferred sheet count and
     * the document and custom-list preferences before anything is read.
     */
    public HtmlImportFilter(CalcDocument _doc) {
        setupDocument(_doc);
    }
    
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

    /**
     * setSource must have been called first, since the bytes and, for linked sheet pages, the base
     * path come from it.
     */
    public boolean doImport() throws IOException {
        
        try {
            // A frameset page: each sheet page it names is read into a sheet of its own.
            String page = new String(data, HtmlCharsetDetector.detect(data));
            List pages = new ArrayList();
            // Each shLink href is collected in page order, and that order decides which sheet each
            // page fills.
            for (Matcher m = SHEET_LINK.matcher(page); m.find();) {
                pages.add(m.group(1));
            }
            if (!pages.isEmpty()) {
                return importPages(page, pages);
            }
            reader = HtmlReader.read(new InputStreamReader(new ByteArrayInputStream(data), HtmlCharsetDetector.detect(data)), document.getFormatManager());
            
            // Parsed content is converted starting from cell 0,0, and the same range object then
            // becomes the sheet's selection.
            CcDocumentRowRange range = new CcDocumentRowRange(0, 0, 0, 0);
            CcDocumentRowRange converted = reader.convert(range);
            
            // The sheet count is set to one before the style binding, which targets sheet 0.
            document.createSheets(1);
            SheetDocument sheet = (SheetDocument)document.getSheet(0);
            reader.bindStyle((SheetDocument)document.getSheet(0), converted);
            sheet.setSelection(new RangeList(range));
            
            return true;

        } catch (Exception ex){
        
            // throw the exception
            if( ex instanceof IOException ) {
                // IOException and HtmlParseException pass through unchanged; anything else is
                // replaced by an HtmlParseException carrying a UI message.
                throw (IOException) ex;
            }

            if( ex instanceof HtmlParseException ) {
                throw (HtmlParseException) ex;
            }

            // any other exception
            throw new HtmlParseException(UiResources.getMessage(67));
        }
    }

    /**
     * Reads the sheet pages (paths relative to the frameset page) into one sheet each, named as the
     * frameset's tabs; a page without a table (a chart page) leaves its sheet empty.
     */
    private boolean importPages(String page, List pages) throws IOException {
        // One sheet is made per linked page, so page i lands in sheet i.
        document.createSheets(pages.size());
        for (Matcher m = SHEET_NAME.matcher(page); m.find();) {
            int i = Integer.parseInt(m.group(1));
            // Tab indexes at or past the page count are ignored instead of creating more sheets.
            if (i < pages.size()) {
                // Entities are undone with &amp; last, so an escaped "&amp;lt;" ends up as "&lt;"
                // rather than "<"; a doubled backslash becomes a single one.
                document.getSheet(i).setName(m.group(2).replace("&lt;", "<").replace("&gt;", ">")
                        .replace("&quot;", "\"").replace("\\\\", "\\").replace("&amp;", "&"));
            }
        }
        // Page paths are resolved against the directory that holds the file given to setSource.
        File dir = new File(path).getParentFile();
        for (int i = 0; i < pages.size(); i++) {
            // Each page is read from disk and its charset detected separately, so pages may use
            // different encodings.
            byte[] bytes = XFUtil.toByteArray(new XFile(new File(dir, (String) pages.get(i)).getPath()));
            reader = HtmlReader.read(new InputStreamReader(new ByteArrayInputStream(bytes), HtmlCharsetDetector.detect(bytes)), document.getFormatManager());
            // A page with no body content is skipped and its sheet stays empty, yet the reader
            // field still holds it, so the row and column counts then reflect that page.
            if (((HtmlDocumentHandler) reader.getRootHandler()).getBodyContent() == null) {
                continue;
            }
            CcDocumentRowRange range = new CcDocumentRowRange(0, 0, 0, 0);
            SheetDocument sheet = (SheetDocument) document.getSheet(i);
            reader.bindStyle(sheet, reader.convert(range));
            sheet.setSelection(new RangeList(range));
        }
        return true;
    }

    public ChainedFilter[] getPreFilters() {
        
        return null;
    }

    public ChainedFilter[] getPostFilters() {
        
        return null;
    }

    public void setSource(FileOutputTarget source) throws IOException {
        
        path = source.getFilePath();
        data = XFUtil.toByteArray(new XFile(path));
    }

    /**
     * Reports zero until a page has been parsed.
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
