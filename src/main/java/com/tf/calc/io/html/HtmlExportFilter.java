/*
 * Writes a document, one sheet or a cell range to HTML. setInput stores the output target, and
 * doExport then reads the export mode and options from it. It picks a writer from
 * HtmlWriterFactory and writes through an HtmlOutputContext built from the same mode and file
 * path. The chosen writer is kept in a field so the progress methods can report how many rows and
 * columns were exported; before any export they report zero.
 */
package com.tf.calc.io.html;

import com.tf.calc.io.html.write.HtmlOutputContext;
import com.tf.calc.io.html.write.HtmlWritable;
import com.tf.calc.io.html.write.HtmlWriterFactory;
import com.tf.calcview.util.ProgressSource;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;
import com.tf.ccfilter.ChainedFilter;
import com.tf.ccfilter.ExportFilter;
import com.tf.ccfilter.FileOutputTarget;
import com.tf.common.debug.DebugFlags;
import com.tf.common.filter.FilterException;

import java.io.IOException;

/**
 * HTML export filter
 */
public class HtmlExportFilter implements ExportFilter, ProgressSource {

    /** current input source */
    private FileOutputTarget input;
       
    /** html writer */
    private HtmlWritable writer;

    public boolean doExport() throws IOException {
            
    	try {
	    	HtmlOutputContext dataSources = new HtmlOutputContext(input.getExportMode(), input.getFilePath());
	    			
	    	// options
	    	ActiveSheet sheet = null;
	    	CcDocumentRowRange range = null;
	    	int pageLimit=-1;
	    	// The "limit" option, when set, must be an Integer and becomes the page limit; without
	    	// it -1 is passed.
	    	Integer obPageNum = (Integer) input.getOption((Object) "limit");
			
			if (obPageNum != null) {
				pageLimit = obPageNum.intValue();
	    	}
				
	    	// option : range and sheet
			switch(input.getExportMode()) {
		        // Mode 1 writes a single sheet as a frame, falling back to the document's active
		        // sheet when the target names none.
		        case 1:
		            
		            sheet = input.getSheet();
		            if( sheet != null ){
		                
		                writer = HtmlWriterFactory.createFrameWriter(input.getDocument(), sheet, pageLimit);
		            } else {
		                
		                writer = HtmlWriterFactory.createFrameWriter(input.getDocument(), input.getDocument().getActiveSheet(), pageLimit); 
		            }
		            break;
			        
		        case 0:
		            
					writer = HtmlWriterFactory.createFramesetWriter(input.getDocument(), pageLimit);
					break;
			        
		        // Mode 2 chooses by which of sheet and range are set: neither gives the whole-book
		        // frameset, a sheet alone its full sheet range, a range alone that range on the
		        // active sheet, and both the range on that sheet.
		        case 2: {

		            sheet = input.getSheet();
		            range = input.getRange();

		            if( sheet == null && range == null ) {
		                
		               writer = HtmlWriterFactory.createFramesetWriter(input.getDocument(), pageLimit);
		            } else if( sheet != null && range == null ) {
		                
					writer = HtmlWriterFactory.createWriter(sheet, sheet.getSheetRange(), pageLimit);
		            } else if( sheet == null && range != null ) {
					writer = HtmlWriterFactory.createWriter(input.getDocument().getActiveSheet(), range, pageLimit);
				} else {
		                
					writer = HtmlWriterFactory.createWriter(sheet, range, pageLimit);
		    		}
		    		break;
			        }
		        default:
		    	    break;
			}
			
			writer.write(dataSources);
			
			// The name the context produced becomes the target's output name, except when that
			// name is fixed or the mode is 2.
			if( !input.isOutputNameFixed() && input.getExportMode() != 2 ) {
			    input.setOutputName(dataSources.getOutputName());
			}
			
			return true;		
			
		} catch (Throwable t) {
		    
		    // Any failure, runtime errors included, is printed only when debugging is on and then
		    // reported as a FilterException with code 3.
		    if (DebugFlags.ENABLED) {
		        t.printStackTrace();
		    }
		    throw new FilterException(3);
		}
    }

    public ChainedFilter[] getPreFilters() {
        
        return null;
    }

    public ChainedFilter[] getPostFilters() {
        
        return null;
    }

    public void setInput(FileOutputTarget input) throws IOException {
        
        this.input = input;
    }

    public int getRowCount() {
        
        if( writer == null )
            return 0;
            
        return writer.getExportedRows();
    }

    public int getStartRow() {
        
        return 0;
    }

    public int getColumnCount() {
        
        if( writer == null )
            return 0;
            
        return writer.getExportedColumns();
    }
}
