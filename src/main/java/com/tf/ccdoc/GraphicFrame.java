package com.tf.ccdoc;

import com.tf.drawing.DrawingShape;

/**
 * A drawing object that frames other content, such as a chart, on a sheet.
 */
public class GraphicFrame extends DrawingShape {

	private FrameContent content;

	public GraphicFrame() {
	}

	public GraphicFrame(FrameContent content) {
		this.content = content;
	}

	public FrameContent getContent() {
		return content;
	}

	public void setContent(FrameContent content) {
		this.content = content;
	}
}
