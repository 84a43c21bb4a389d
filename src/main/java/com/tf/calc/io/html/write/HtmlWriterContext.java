/*
 * Package-private accessors to one writer's sheet, bounds, regions, style writer, shape registry
 * and document info; HtmlWriter implements them all from its own fields.
 */
package com.tf.calc.io.html.write;

import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcDocumentRowRange;

import java.util.List;

public abstract class HtmlWriterContext {

	abstract int getRowCount();

	abstract int getStyleCount();

	abstract short getFlags();

	abstract void addRegion(CcDocumentRowRange bounds);

	abstract List getRegions();

	abstract ActiveSheet getBook();

	abstract ShapeRegistry getSpanTable();

	abstract HtmlStyleWriter getStyleWriter();

	abstract DocumentInfo getDocInfo();

	abstract int getFirstRow();

	abstract int getFirstCol();

	abstract int getLastRow();

	abstract int getLastCol();

	abstract CcDocumentRowRange getBounds();

	abstract int getSheetIndex();
}
