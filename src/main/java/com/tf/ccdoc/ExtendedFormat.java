package com.tf.ccdoc;

/**
 * A row or column format that carries its own grouping level beside the outline bits.
 */
public class ExtendedFormat extends BaseFormat {

	private int level;

	public ExtendedFormat() {
	}

	public ExtendedFormat(short size, short style, short options, int level) {
		super(size, style, options);
		this.level = level;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
