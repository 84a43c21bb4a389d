package com.tf.calc.io.html.write;

import com.tf.calc.io.html.HtmlStyleConstants;
import com.tf.calcview.util.HtmlExportable;

import java.io.IOException;

/**
 * writeDocument drives a complete output, taking positions and file names from the DocumentInfo.
 */
public interface HtmlWritable extends HtmlElement, HtmlStyleConstants, HtmlExportable {

	/**
	 * Writes this document using the given document information.
	 * 
	 * @param dfi
	 *            contains the output positions as well as document and file
	 *            names etc
	 * @exception IOException
	 *                is thrown in the event of an I/O error.
	 */
	void writeDocument(DocumentInfo dfi) throws IOException;

}
