/*
 * Maps a numeric export filter ID to a new writer instance. IDs 0 and 5 give a BiffWriter
 * differing only in its boolean flag, 1 an XmlSaver, 2 and 3 a TxtWriter with the default
 * separator or a tab, and 4 the HTML export filter.
 */
package com.tf.calc.io;

import com.tf.calc.filter.BiffWriter;
import com.tf.calc.filter.TxtWriter;
import com.tf.calc.io.html.HtmlExportFilter;
import com.tf.calc.io.xml.XmlSaver;
import com.tf.calcview.io.FilterFactory;
import com.tf.ccfilter.Filter;
import com.tf.ccfilter.FilterConstants;

/**
 * 지원하는 각종 내보내기 필터들을 생성해 준다.
 */
public class ExportFilterFactory implements FilterFactory {
	
	/**
	 * 각종 이미터들을 생성한다.
	 * @param filterid 필터 ID
	 * @return 생성된 필터
	 */
	public Filter createFilter(int filterid) {
		Filter filter = null;
		
		switch (filterid) {
			case 0 :
				filter = new BiffWriter(false);			
				break;
			
			case 1 :
				filter = new XmlSaver();
				break;
			
			case 2 :
				filter = new TxtWriter(FilterConstants.DEFAULT_SEPARATOR);
				break;
			
			case 3 :
				filter = new TxtWriter("\t");
				break;
			
			case 4 :
			    filter = new HtmlExportFilter();
				break;
			
			case 5 :
			    filter = new BiffWriter(true);	
			    break;
			    
			default :
				// Any other ID is rejected with an IllegalArgumentException rather than returning
				// null.
				throw new IllegalArgumentException("[ExportFilterFactory] Unknown Filter ID : " + filterid);
		}
		
		return filter;
	}
    
}
