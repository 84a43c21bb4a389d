package com.tf.calc.dlgs;

import com.tf.xcom.ccformat.format.BorderPainter;

import java.awt.Graphics;
import java.awt.Point;

/**
 * This class represent a line occupying boder of sample panel
 */
class BorderLine {
   /**
    * Index into the owner's side toggles, border styles and border colours.
    */
   private int index = 0;
   private int startX = 0;
   private int endX = 0;
   private int startY = 0;
   private int endY = 0;
   private final TabPageFormatCellsBorder owner;
   /**
    * Constructor
    */
   public BorderLine(TabPageFormatCellsBorder owner) {
      this.owner = owner;
   }
   /**
    * Constructor
    */
   public BorderLine(TabPageFormatCellsBorder owner, int startX, int startY, int endX, int endY, int index) {
      this.owner = owner;
      this.startX = startX;
      this.startY = startY;
      this.endX = endX;
      this.endY = endY;
      this.index = index;
   }
   /**
    * Getter
    */
   public int getIndex() {
      return this.index;
   }
   /**
    * Calculate the distance bewteen this line and a point
    * @param x x coor of the point
    * @param y y coor of the point
    * @return distance value
    */
   public final double distanceTo(int x, int y) {
      return distanceToSegment(x, y, startX, startY, endX, endY);
   }
   /**
    * Calculate the distance bewteen this line and a point
    * @param x x coor of the point
    * @param y y coor of the point
    * @param x1 x coor of start of the line
    * @param y1 y coor of start of the line
    * @param x2 x coor of end of the line
    * @param y2 y coor of end of the line
    * @return distance value
    */
   private double distanceToSegment(int x, int y, int x1, int y1, int x2, int y2) {
      // X = x1 : distance of point(x,y) and a vertical line
      if (x1 == x2) {
         // Vertical and horizontal lines use the axis offset only, so the segment's ends are
         // ignored. Line x=10 and point (13,100) give 3.
         return Math.abs(x1 - x);
      }
      // Y = y1 : distance of point(x,y) and a horizontal line
      else if (y1 == y2) {
         return Math.abs(y1 - y);
      }
      else {
         // A sloped line uses the distance to the foot of the perpendicular. projectX and projectY
         // cast to int, so the foot is truncated to whole pixels.
         return Point.distance(x, y, projectX(x, y, x1, y1, x2, y2), projectY(x, y, x1, y1, x2, y2));
      }
   }
   /**
    * Calculate the x coord of the perpendicular point of a point from a line
    * @param x x coor of the point
    * @param y y coor of the point
    * @param x1 x coor of start of the line
    * @param y1 y coor of start of the line
    * @param x2 x coor of end of the line
    * @param y2 y coor of end of the line
    * @return x coor
    */
   private int projectX(int x, int y, int x1, int y1, int x2, int y2) {
      // Solves y = m(X - x2) + y2 against the perpendicular through (x,y), with m =
      // (y2-y1)/(x2-x1): X = (m*x2 + x/m + y - y2) / (m + 1/m). Needs x1 != x2 and y1 != y2, which
      // distanceToSegment ensures. Line (0,0)-(10,10) and point (0,10) give X = 5.
      return (int)((((double)y2 - (double)y1) / ((double)x2 - (double)x1) * (double)x2 + ((double)x2 - (double)x1)
            / ((double)y2 - (double)y1) * (double)x
            + (double)y
            - (double)y2) / ((((double)x2 - (double)x1) * ((double)x2 - (double)x1) + ((double)y2 - (double)y1) * ((double)y2 - (double)y1))
            / (((double)y2 - (double)y1) * ((double)x2 - (double)x1))));
   }
   
   /**
    * Calculate the y coord of the perpendicular point of a point from a line
    * @param x x coor of the point
    * @param y y coor of the point
    * @param x1 x coor of start of the line
    * @param y1 y coor of start of the line
    * @param x2 x coor of end of the line
    * @param y2 y coor of end of the line
    * @return y coor
    */
   private int projectY(int x, int y, int x1, int y1, int x2, int y2) {
      // Y = m(X - x2) + y2 with X as in projectX. The same example gives Y = 5, so the distance is
      // about 7.07.
      return (int)(((double)y2 - (double)y1) / ((double)x2 - (double)x1) * ((((double)y2 - (double)y1) / ((double)x2 - (double)x1) * (double)x2 + ((double)x2 - (double)x1)
            / ((double)y2 - (double)y1) * (double)x
            + (double)y
            - (double)y2) / ((((double)x2 - (double)x1) * ((double)x2 - (double)x1) + ((double)y2 - (double)y1) * ((double)y2 - (double)y1))
            / (((double)y2 - (double)y1) * ((double)x2 - (double)x1))) - (double)x2) + (double)y2);
   }
   /**
    * Draw the line
    * @param g the Graphics context
    */
   public void paint(Graphics g) {
      // Drawn only while this side's toggle is selected.
      if (TabPageFormatCellsBorder.getSideControls(this.owner)[index].isSelected()) {
         drawLine(g, startX, startY, endX, endY,TabPageFormatCellsBorder.getBorderStyles(owner)[index], TabPageFormatCellsBorder.getBorderColors(owner)[index]);
      }
   }
   /**
    * Draw the line
    * @param graphics the Graphics context
    * @param x1 the x coordinate of the start point 
    * @param y1 the y coordinate of the start point
    * @param x2 the x coordinate of the end point
    * @param y2 the y coordinate of the end point
    * @param style Border style
    * @param color Border color
    */
   private void drawLine(Graphics graphics, int x1, int y1, int x2, int y2, byte style, int color) {
      BorderPainter.drawLine(graphics
            , TabPageFormatCellsBorder.styleBitsOf(owner,style)
            , TabPageFormatCellsBorder.maskStyleOf(owner,style)
            , TabPageFormatCellsBorder.getFormatOptions(owner).getColor((byte)color)
            , x1
            , y1
            , x2
            , y2
      );
   }
}
