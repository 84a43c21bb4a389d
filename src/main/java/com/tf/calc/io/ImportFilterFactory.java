/*
 * Maps a numeric import filter ID to a new reader, each built on a CalcDocument of its own, so
 * every import fills a fresh document. IDs 7 and 8 both make a StringCellFilter, one with the
 * default separator and one with a tab.
 */
package com.tf.calc.io;

import com.tf.calc.doc.CalcDocument;
import com.tf.calc.filter.CellRecordFilter;
import com.tf.calc.filter.StringCellFilter;
import com.tf.calc.io.html.HtmlImportFilter;
import com.tf.calc.io.xml.XmlReaderFactory;
import com.tf.calcview.io.FilterFactory;
import com.tf.ccfilter.Filter;
import com.tf.ccfilter.FilterConstants;

/**
 * 지원하는 각종 가져오기 필터들을 생성해 준다.
 */
public class ImportFilterFactory implements FilterFactory {
    
    public Filter createFilter(int filterID) {
        
        switch (filterID) {
            
            case 2 :
            	return new CellRecordFilter(new CalcDocument());
            	
            case 3 :
                return new HtmlImportFilter(new CalcDocument());
                
            case 4 :
                return new XmlReaderFactory(new CalcDocument());
                
            case 7 :
                return new StringCellFilter(new CalcDocument(), FilterConstants.DEFAULT_SEPARATOR);
                
            case 8 :
                return new StringCellFilter(new CalcDocument(), "\t");
                
            default :
                // IDs outside 2, 3, 4, 7 and 8 throw IllegalArgumentException.
                throw new IllegalArgumentException("[ImportFilterFactory] Unsupported Filter ID : " + filterID);
        }
    }
}
