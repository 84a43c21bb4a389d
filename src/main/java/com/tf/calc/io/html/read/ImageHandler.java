package com.tf.calc.io.html.read;

import java.util.List;

/**
 * <code>BaseTagHandler</code> implementation for the &lt;img&gt; tag
 */
public class ImageHandler extends BaseTagHandler {

	private int width;
	private int height;
	private String source;

	/**
	 * @param context
	 */
	public ImageHandler(StyleContext context) {
		super(context);
	}

	/**
	 * apply attributes
	 */
	public void applyAttributes(List attributes) {
		super.applyAttributes(attributes);
		String num = getAttribute(attributes, "width");
		if(num != null) {
			// Width and height must be plain integers. Any other value makes parseInt throw
			// NumberFormatException, and the current value is then kept.
			try {
				width = Integer.parseInt(num);
			} catch (NumberFormatException e) {
				// keep the current width
			}
		}
		num = getAttribute(attributes, "height");
		if(num != null) {
			try {
				height = Integer.parseInt(num);
			} catch (NumberFormatException e) {
				// keep the current height
			}
		}

		source = getAttribute(attributes, "src");
	}

	/**
	 * img cant have a close tag
	 */
	public boolean handleEndTag(String tagName) {
        // Returning false lets the parent close the image when the end tag's name is "img".
        return false;
	}

	public String getTagName() {
		return "img";
	}

	/**
	 * @return the width
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * @return the height
	 */
	public int getHeight() {
		return height;
	}

	public String getSource() {
		return source;
	}

	/**
	 * image has no body text
	 */
	protected void appendText(String text) {}
	protected String getText() {
		return null;
	}
}
