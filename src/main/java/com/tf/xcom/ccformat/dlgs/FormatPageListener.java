package com.tf.xcom.ccformat.dlgs;

/**
 * The dialog a number format page belongs to; the page reads the font page from it (the number
 * page's colour, e.g. [Red], shows in the sample with the page's font).
 */
public interface FormatPageListener {

	TabPageFont getFontPage();
}
