/*
 * Holds the screen rectangles that make up one highlighted reference region. These are four border
 * strips, four corner resize marks, and a thin and a thick version of each border. Every rectangle
 * starts empty, so hitTest, equals and toString work before anything is set. hitTest maps a point
 * to a part code, and equals compares all sixteen rectangles by value. Getters return the stored
 * rectangle itself and setters replace it, so changing a returned rectangle changes this object.
 */
package com.tf.calc.view.reference;

import java.awt.Rectangle;

public class RegionBounds {
	/**
	 * The four border strips count as one hit area in hitTest.
	 */
	private Rectangle leftBorder = new Rectangle();
	
	private Rectangle topBorder = new Rectangle();
	
	private Rectangle rightBorder = new Rectangle();
	
	private Rectangle bottomBorder = new Rectangle();
	
	/**
	 * Corner marks; each has its own code in hitTest.
	 */
	private Rectangle leftTopResizeMark = new Rectangle();
	
	private Rectangle rightTopResizeMark = new Rectangle();
	
	private Rectangle leftBottomResizeMark = new Rectangle();
	
	private Rectangle rightBottomResizeMark = new Rectangle();
	
	/**
	 * Thin and thick border variants. They take part in equals and toString but not in hitTest.
	 */
	private Rectangle leftBorderThick = new Rectangle();
	
	private Rectangle leftBorderThin = new Rectangle();
	
	private Rectangle rightBorderThin = new Rectangle();
	
	private Rectangle rightBorderThick = new Rectangle();
	
	private Rectangle topBorderThin = new Rectangle();
	
	private Rectangle topBorderThick = new Rectangle();
	
	private Rectangle bottomBorderThin = new Rectangle();
	
	private Rectangle bottomBorderThick = new Rectangle();

	public Rectangle getBottomBorder() {
		return bottomBorder;
	}

	public Rectangle getLeftBorder() {
		return leftBorder;
	}

	public Rectangle getLeftBottomResizeMark() {
		return leftBottomResizeMark;
	}

	public Rectangle getLeftTopResizeMark() {
		return leftTopResizeMark;
	}

	public Rectangle getRightBorder() {
		return rightBorder;
	}

	public Rectangle getRightBottomResizeMark() {
		return rightBottomResizeMark;
	}

	public Rectangle getRightTopResizeMark() {
		return rightTopResizeMark;
	}

	public Rectangle getTopBorder() {
		return topBorder;
	}

	/**
	 * Each setter stores the given object as it is. A null here makes equals and toString throw
	 * NullPointerException, because they call methods on every rectangle. It also makes hitTest
	 * throw whenever it reaches that rectangle.
	 */
	public void setBottomBorder(Rectangle bottomBorder) {
		this.bottomBorder = bottomBorder;
	}

	public void setLeftBorder(Rectangle leftBorder) {
		this.leftBorder = leftBorder;
	}

	public void setLeftBottomResizeMark(Rectangle leftBottomResizeMark) {
		this.leftBottomResizeMark = leftBottomResizeMark;
	}

	public void setLeftTopResizeMark(Rectangle leftTopResizeMark) {
		this.leftTopResizeMark = leftTopResizeMark;
	}

	public void setRightBorder(Rectangle rightBorder) {
		this.rightBorder = rightBorder;
	}

	public void setRightBottomResizeMark(Rectangle rightBottomResizeMark) {
		this.rightBottomResizeMark = rightBottomResizeMark;
	}

	public void setRightTopResizeMark(Rectangle rightTopResizeMark) {
		this.rightTopResizeMark = rightTopResizeMark;
	}

	public void setTopBorder(Rectangle topBorder) {
		this.topBorder = topBorder;
	}

	public Rectangle getBottomBorderThick() {
		return bottomBorderThick;
	}

	public Rectangle getBottomBorderThin() {
		return bottomBorderThin;
	}

	public Rectangle getLeftBorderThin() {
		return leftBorderThin;
	}

	public Rectangle getLeftBorderThick() {
		return leftBorderThick;
	}

	public Rectangle getRightBorderThick() {
		return rightBorderThick;
	}

	public Rectangle getRightBorderThin() {
		return rightBorderThin;
	}

	public Rectangle getTopBorderThick() {
		return topBorderThick;
	}

	public Rectangle getTopBorderThin() {
		return topBorderThin;
	}

	public void setBottomBorderThick(Rectangle bottomBorderThick) {
		this.bottomBorderThick = bottomBorderThick;
	}

	public void setBottomBorderThin(Rectangle bottomBorderThin) {
		this.bottomBorderThin = bottomBorderThin;
	}

	public void setLeftBorderThin(Rectangle leftBorderThin) {
		this.leftBorderThin = leftBorderThin;
	}

	public void setLeftBorderThick(Rectangle leftBorderThick) {
		this.leftBorderThick = leftBorderThick;
	}

	public void setRightBorderThick(Rectangle rightBorderThick) {
		this.rightBorderThick = rightBorderThick;
	}

	public void setRightBorderThin(Rectangle rightBorderThin) {
		this.rightBorderThin = rightBorderThin;
	}

	public void setTopBorderThick(Rectangle topBorderThick) {
		this.topBorderThick = topBorderThick;
	}

	public void setTopBorderThin(Rectangle topBorderThin) {
		this.topBorderThin = topBorderThin;
	}

	/**
	 * Returns -1 for a miss and 0 for any border. It returns 1 to 4 for the left-top, right-top,
	 * left-bottom and right-bottom marks. Borders are tested first, so a point where a mark
	 * overlaps a border reports 0. Example: with the top border at (0,0,10,2), the point (1,1)
	 * gives 0 even if the left-top mark also covers it.
	 */
	public int hitTest(int x, int y) {
		int hit = -1;
		if (leftBorder.contains(x, y) || topBorder.contains(x, y) || rightBorder.contains(x, y)
				|| bottomBorder.contains(x, y)) {
			hit = 0;
		} else if (leftTopResizeMark.contains(x, y)) {
			hit = 1;
		} else if (rightTopResizeMark.contains(x, y)) {
			hit = 2;
		} else if (leftBottomResizeMark.contains(x, y)) {
			hit = 3;
		} else if (rightBottomResizeMark.contains(x, y)) {
			hit = 4;
		}
		return hit;
	}

	/**
	 * Compares the sixteen rectangles in turn and stops at the first difference. A null argument
	 * or another type gives false.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof RegionBounds)) {
			return false;
		}
		RegionBounds that = (RegionBounds) o;

		if (!this.leftBorder.equals(that.leftBorder)) {
			return false;
		}
		if (!this.topBorder.equals(that.topBorder)) {
			return false;
		}
		if (!this.rightBorder.equals(that.rightBorder)) {
			return false;
		}
		if (!this.bottomBorder.equals(that.bottomBorder)) {
			return false;
		}
		if (!this.leftTopResizeMark.equals(that.leftTopResizeMark)) {
			return false;
		}
		if (!this.rightTopResizeMark.equals(that.rightTopResizeMark)) {
			return false;
		}
		if (!this.leftBottomResizeMark.equals(that.leftBottomResizeMark)) {
			return false;
		}
		if (!this.rightBottomResizeMark.equals(that.rightBottomResizeMark)) {
			return false;
		}
		if (!this.leftBorderThick.equals(that.leftBorderThick)) {
			return false;
		}
		if (!this.leftBorderThin.equals(that.leftBorderThin)) {
			return false;
		}
		if (!this.rightBorderThin.equals(that.rightBorderThin)) {
			return false;
		}
		if (!this.rightBorderThick.equals(that.rightBorderThick)) {
			return false;
		}
		if (!this.topBorderThin.equals(that.topBorderThin)) {
			return false;
		}
		if (!this.topBorderThick.equals(that.topBorderThick)) {
			return false;
		}
		if (!this.bottomBorderThin.equals(that.bottomBorderThin)) {
			return false;
		}
		if (!this.bottomBorderThick.equals(that.bottomBorderThick)) {
			return false;
		}
		return true;
	}

	/**
	 * Lists every rectangle with its name; RegionMetrics.toString includes this text for each
	 * entry.
	 */
	public String toString() {
		return new StringBuffer().append("leftBorder=").append(this.leftBorder.toString()).append(", topBorder=")
				.append(this.topBorder.toString()).append(", rightBorder=").append(this.rightBorder.toString())
				.append(", bottomBorder=").append(this.bottomBorder.toString()).append(", leftTopResizeMark=")
				.append(this.leftTopResizeMark.toString()).append(", rightTopResizeMark=")
				.append(this.rightTopResizeMark.toString()).append(", leftBottomResizeMark=")
				.append(this.leftBottomResizeMark.toString()).append(", rightBottomResizeMark=")
				.append(this.rightBottomResizeMark.toString()).append(", leftBorderThick=")
				.append(this.leftBorderThick.toString()).append(", leftBorderThin=")
				.append(this.leftBorderThin.toString()).append(", rightBorderThin=")
				.append(this.rightBorderThin.toString()).append(", rightBorderThick=")
				.append(this.rightBorderThick.toString()).append(", topBorderThin=")
				.append(this.topBorderThin.toString()).append(", topBorderThick= ")
				.append(this.topBorderThick.toString()).append(", bottomBorderThin=")
				.append(this.bottomBorderThin.toString()).append(", bottomBorderThick=")
				.append(this.bottomBorderThick.toString()).toString();
	}
}
