package com.tf.calcview.control.text;

import java.awt.Font;

import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleContext;

/**
 * Styled text of the text components. With a host set, fonts are drawn at the host's preview
 * scale (the header and footer previews).
 */
public class CalcStyledDocument extends DefaultStyledDocument {

	/** Document property set when the text changed since it was last committed. */
	public static final String MODIFIED = "CalcStyledDocument.modified";

	private PreviewScaleProvider host;

	public CalcStyledDocument() {
		super();
	}

	public CalcStyledDocument(StyleContext styles) {
		super(styles);
	}

	public void setHost(PreviewScaleProvider host) {
		this.host = host;
		fireChangedUpdate(new DefaultDocumentEvent(0, getLength(), javax.swing.event.DocumentEvent.EventType.CHANGE));
	}

	public PreviewScaleProvider getHost() {
		return host;
	}

	public double getScale() {
		if (host == null) {
			return 1.0;
		}
		double scale = host.getPreviewScale();
		return scale > 0 ? scale : 1.0;
	}

	public Font getFont(AttributeSet attr) {
		Font font = super.getFont(attr);
		double scale = getScale();
		if (scale == 1.0 || font == null) {
			return font;
		}
		return font.deriveFont((float) (font.getSize2D() * scale));
	}
}
