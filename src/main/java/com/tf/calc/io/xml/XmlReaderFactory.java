/*
 * Plugs XmlReaderSelector into BaseXmlReaderFactory, so reading through this factory picks between
 * XmlReader and LegacyXmlReader for the same book.
 */
package com.tf.calc.io.xml;

import com.tf.calcview.io.xml.BaseXmlReaderFactory;
import com.tf.calcview.io.xml.BaseXmlReaderSelector;
import com.tf.ccdoc.CalcBook;

public class XmlReaderFactory extends BaseXmlReaderFactory {

    public XmlReaderFactory(CalcBook book) {
        super(book);
    }

    protected BaseXmlReaderSelector createSelector(CalcBook book) {
        return new XmlReaderSelector(book);
    }

}
