/*
 * Exports the active sheet of a book as text, one line per row from the first to the last row,
 * ending each line with CR LF and putting the separator between cells. initialize must run before
 * execute, because it supplies the book, sheet, output stream and optional row limit. writeRows
 * records each finished row in lastRow, which getCurrentRow reports for progress, while
 * getFirstRow and getLastRow report the bounds. Cell text goes through decodeCellText and
 * formatCell before it is written.
 */
package com.tf.calc.filter;

import com.tf.calcview.util.RowProgress;
import com.tf.ccdoc.CellRow;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;
import com.tf.ccfilter.IFileWriter;
import com.tf.ccfilter.AbstractFileWriter;
import com.tf.ccfilter.FileOutputTarget;
import com.tf.common.i18n.CharCodes;
import com.tf.io.XFUtil;
import com.tf.io.XFile;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

/**
 * This filter converts the active sheet of a CalcBook to a text file.
 */
public class TxtWriter extends AbstractFileWriter implements IFileWriter, RowProgress {
    
    /** The book which stores all needed informations. */
    private CalcBook book;
    private ActiveSheet sheet;
    
    /** The stream writer */
    private OutputStreamWriter writer;
    
    private OutputStream output;
    
    /** The field separator */
    private String separator;
    
    /**
     * Index of the last row fully written, read through getCurrentRow.
     */
    private int lastRow;
    
    /**
     * A value of -1 means no limit; otherwise it is the highest row index exported, inclusive.
     */
    private int rowLimit = -1;
    
    /**
     * The Constructor.
     * 
     * @param separator the separator
     */
    public TxtWriter(String separator) {
        this.separator = separator;
    }
    
    /**
     * Writes the rows of the active sheet.
     * 
     * @throws com.tf.common.filter.FilterException
     */
    public void writeBook() throws com.tf.common.filter.FilterException {
        
        try {
            String encoding = CharCodes.getDefaultEncoding();
            // The stream is wrapped using the platform's default encoding from CharCodes; no other
            // encoding can be chosen.
            writer = new OutputStreamWriter(output, encoding);
            
            writeRows();
            
        } catch (IOException e) {
            // if the exception is thrown now,  it may be caused by a sort of I/O problem.
            e.printStackTrace();
            // I/O failures become FilterException(7) and anything else becomes FilterException(3);
            // in both cases the writer is closed first by the finally block.
            throw new com.tf.common.filter.FilterException(7);
        } catch (Throwable e) {
            // if the exception is thrown now,  it may be caused by a sort of internal problem in the filter.
            e.printStackTrace();
            throw new com.tf.common.filter.FilterException(3);
        } finally {
            closeWriter();
        }
    }
    
    private void closeWriter() {
        try {
            // Any failure while closing is printed and swallowed, so it never replaces an
            // exception that writeBook is already throwing.
            writer.close();
        } catch (Exception ex1) {
            ex1.printStackTrace();
            System.out.println("[Calc:TxtWriter] Not closed ..");
        }
    }
    
    private void writeText(String content) throws IOException {
        writer.write(content);
    }
    
    private final void writeSeparator() throws IOException {
        writer.write(separator);
    }
    
    private final void writeNewline() throws IOException {
        writer.write("\r\n");
    }
    
    private void writeRows() throws IOException {
        int startRow = sheet.getFirstRow();
        int lastRow;
        
        // Example: with rows 0 to 500 and a limit of 99, rows 0 to 99 are written.
        if (rowLimit > -1) {
            lastRow = Math.min(sheet.getLastRow(), rowLimit);
        } else {
            lastRow = sheet.getLastRow();
        }
        
        int[] span = new int[2];
        int startCol, lastCol;
        CellRow row;
        for (int r = startRow; r < lastRow + 1; r ++) {
            row = sheet.getRow(r);
            // The column span is recomputed at the first row and at each row divisible by 16, so
            // every row in a 16-row block uses the same span.
            if (r == startRow || r % 16 == 0) {
                computeSpan(r, span);
            }
            // A missing row still produces an empty line, so line numbers in the output keep
            // matching sheet rows.
            if (row != null) {
                // have row.
                String text;
                startCol = span[0];
                lastCol = span[1];
                
                for (int localCol = startCol; localCol < lastCol + 1; localCol ++) {
                    
                    if (row.getCell(localCol) != null) {
                        // have cell.
                        text = formatCell(r, localCol);
                        if (null != text) {
                            writeText(text);
                        }
                    }
                    
                    // Separators are written for empty cells too, so every line in a block has the
                    // same number of fields.
                    if (localCol != lastCol) writeSeparator();
                }
            }
            writeNewline();
            // Updated after the newline, so progress only counts rows that are complete.
            this.lastRow = r;
        }
    }
    
    private final String formatCell(int r, int c) {
        String text = decodeCellText(r, c);
        
        // Text that contains a quote is always handled by escapeQuotes, even if it also holds the
        // delimiter or a newline.
        if (text.indexOf("\"") != -1) {
            text = escapeQuotes(text);
        } else if (text.indexOf(delimiter) != -1 || text.indexOf('\n') != -1) { // need quote.
            text = quote(text);
        }
        
        return text;
    }
    
    private String decodeCellText(int r, int c) {
        char[] chars = sheet.getCellChars(r, c);
        StringBuffer buff = new StringBuffer();
        
        for (int i = 0; i < chars.length; i ++) {
            // The marker char is dropped together with the code char after it; '_' adds one space
            // and skips one more char, 'c' skips two more, and '*' skips one more. Example: a,
            // marker, '_', x, b decodes to "a b".
            if (chars[i] == '\uFFFF') {
                i++;
                if (chars[i] == '_') {
                    // set one whitespace char.
                    buff.append(' ');
                    i ++;
                } else if (chars[i] == 'c') {
                    i += 2;
                } else if (chars[i] == '*') {
                    i++;
                }
                continue;
            }
            buff.append(chars[i]);
        }
        
        return buff.toString();    
    }
    
    // quotes each part between double quotes, so that each quote appears doubled
    private final String escapeQuotes(String text) {
        int prev = -1;
        int pos;
        int searchBegin = 0;
        String escaped = "";
        
        // Example: a"b is split at the quote into a and b, which gives "a""b".
        while ((pos = text.indexOf("\"", searchBegin)) != -1) {
            escaped += quote(text.substring(prev + 1, pos));
            
            prev = pos;
            searchBegin = pos + 1;
        }
        
        escaped += quote(text.substring(prev + 1, text.length()));
        
        return escaped;
    }
    
    private final String quote(String str) {
        return "\"" + str + "\"";
    }
    
    // the column span is computed for each block of 16 rows
    private final void computeSpan(int startRow, int[] outSpan) {
        int lastRow;
       
        // The block ends at the next row whose index modulo 16 is 15, or at the sheet's last row;
        // a start of 20 gives a block from 20 to 31.
        for (lastRow = startRow; lastRow < sheet.getLastRow(); lastRow++) {
            if (lastRow % 16 == 15) break;
        }
        
        outSpan[0] = sheet.getFirstColumn(startRow, lastRow);
        outSpan[1] = sheet.getLastColumn(startRow, lastRow);
    }
    
    public boolean execute() throws IOException {
        // Both checks fail until initialize has set the book and the output stream.
        if (book == null) {
            throw new IllegalStateException("[XlsWriter] book has not been set. please call setInput() first");
        }
        if (output == null) {
            throw new IllegalStateException("[XlsWriter] output stream has not been set. plase call setOutputStream() first.");
        }
        writeBook();
        return true;
    }
    
    public com.tf.ccfilter.IFileFilter[] getPreFilters() {
        return null;
    }
    
    public com.tf.ccfilter.IFileFilter[] getPostFilters() {
        return null;
    }        
    
    public int getLastRow() {

        int last = sheet.getLastRow();
        int first = sheet.getFirstRow();
        // When the last row is below the first row, the first row is reported so the progress
        // range never runs backwards.
        if (last < first) {
            return first;
        }
        return sheet.getLastRow();
    }
    
    public int getFirstRow() {
        return sheet.getFirstRow();
    }
    
    public int getCurrentRow() {
        return lastRow;
    }
    
    public void initialize(FileOutputTarget outputTarget) throws IOException {
        this.book = outputTarget.getBook();
        this.sheet = book.getActiveSheet();
        this.output = outputTarget.getOutputStream();
        
        // If the target supplies no stream, one is opened on the target's file name.
        if (null == output) {
            output = XFUtil.getOutputStream(new XFile(outputTarget.getFileName()));
        }
        
        // The option is cast to Integer, so any other type stored under "limit" throws
        // ClassCastException.
        Integer limit = (Integer)outputTarget.getOption((Object) "limit");
        if (null != limit) {
            this.rowLimit = limit.intValue();
        }
    }
}
