/*
 * Chooses the reader for a document: XmlReader when the format is flagged new, otherwise
 * LegacyXmlReader with its prepairing flag set to true.
 */
package com.tf.calc.io.xml;

import com.tf.calcview.io.xml.BaseXmlReader;
import com.tf.calcview.io.xml.BaseXmlReaderSelector;
import com.tf.ccdoc.CalcBook;

public class XmlReaderSelector extends BaseXmlReaderSelector {

    public XmlReaderSelector(CalcBook book) {
        super(book);
    }

    protected BaseXmlReader createReader(boolean isNewFormat, CalcBook book) {
        if(isNewFormat) {
            return new XmlReader(book);
        } else  {
            return new LegacyXmlReader(book, true);
        }
    }

}
