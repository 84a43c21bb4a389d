package com.tf.calc.dlgs;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * This class is a panel which shows the Previewing lined of borders.
 */
class BorderPreviewPanel extends JPanel implements MouseListener
{
    /*-=========================================================================-*\
    |*                             Final Fields                                *|
    \*-=========================================================================-*/

    // the width of the preview panel
    private static final int PANEL_WIDTH = 154;

    // the height of the preview panel
    private static final int PANEL_HEIGHT = 89;

    // the margin which puts the great room in center
    private static final int MARGIN = 10;

    // the length of the each tick
    private static final int TICK_LENGTH = 6;

    /*-=========================================================================-*\
    |*                              Instance Fields                            *|
    \*-=========================================================================-*/

    // lined of the borders
    private ArrayList borderLines = null;

    /*-=========================================================================-*\
    |*                              Finals Fields                               *|
    \*-=========================================================================-*/

    // the parent
    private final TabPageFormatCellsBorder owner;

    /*-=========================================================================-*\
    |*                               Constructors                              *|
    \*-=========================================================================-*/
    
    /**
     * The constructor to initialize the fields and buttons.
     */
    public BorderPreviewPanel(TabPageFormatCellsBorder owner)
    {
        // The constructor builds no border lines. Until buildBorderLines runs, only ticks and
        // labels are painted and clicks find nothing.
        this.owner = owner;
        
        // initialize the internal variables
        borderLines = new ArrayList();

        // set the attributes
        setBorder(BorderFactory.createLoweredBevelBorder());
        setBackground(Color.white);
        
        addMouseListener(this);
    }

    /*-=========================================================================-*\
    |*                              Public Methods                             *|
    \*-=========================================================================-*/
    
    /**
     * Override the paintComponent to paint the BorderPreviewPanel.
     */
    protected void paintComponent(Graphics g)
    {
        // Segments are drawn last so they lie over the ticks and labels.
        super.paintComponent(g);

        drawCorners(g);
        drawLabels(g);
        drawSegments(g);
    }
    
    /**
     * Build the segments of the border.
     */
    public final void buildBorderLines()
    {
        // the end Xs
        final int LEFT_X = getLeftX();
        final int MIDDLE_X = getMiddleX();
        final int RIGHT_X = getRightX();

        // the end Ys
        final int TOP_Y = getTopY();
        final int MIDDLE_Y = getMiddleY();
        final int BOTTOM_Y = getBottomY();

        // Remove the all of the composed border lines
        borderLines.clear();
        
        // First, make the Outline edges.
        borderLines.add( new BorderLine(owner, LEFT_X, TOP_Y, LEFT_X, BOTTOM_Y, 4));
        // The list was cleared just above so repeated calls don't stack lines. The four outer
        // edges are added in every state.
        borderLines.add( new BorderLine(owner, LEFT_X, TOP_Y, RIGHT_X, TOP_Y, 0));
        borderLines.add( new BorderLine(owner, RIGHT_X, TOP_Y, RIGHT_X, BOTTOM_Y, 6));
        borderLines.add( new BorderLine(owner, LEFT_X, BOTTOM_Y, RIGHT_X, BOTTOM_Y, 2));
        
        // If an outline border is Pressed, choose the composition of the outline border; horizontal 1 column 2 rows Fraction, vertical 2 columns 1 row Fraction, 2 columns 2 rows Fraction.
        if (TabPageFormatCellsBorder.isLockedOutline(owner)){

            // and if an Inside border is Pressed, horizontal lined in a rectangle and x lined in a rectangle are composed.
            if (TabPageFormatCellsBorder.isLockedInside(owner)){

                // With both locked there is one cell, so the diagonals span the whole rectangle.
                // Index 7 is always the top-left to bottom-right diagonal, and 3 the bottom-left
                // to top-right one.
                borderLines.add( new BorderLine(owner, LEFT_X, TOP_Y, RIGHT_X, BOTTOM_Y, 7));
                borderLines.add( new BorderLine(owner, LEFT_X, BOTTOM_Y, RIGHT_X, TOP_Y, 3));
            }
            // or else Just horizontal line and vertical lined in a rectangle are composed.
            else 
            {
                // Outline only: a middle vertical line splits two columns, each with its own pair
                // of diagonals.
                borderLines.add( new BorderLine(owner, MIDDLE_X, TOP_Y, MIDDLE_X, BOTTOM_Y, 5));
                
                borderLines.add( new BorderLine(owner, LEFT_X, TOP_Y, MIDDLE_X, BOTTOM_Y, 7));
                borderLines.add( new BorderLine(owner, MIDDLE_X, TOP_Y, RIGHT_X, BOTTOM_Y, 7));
                borderLines.add( new BorderLine(owner, LEFT_X, BOTTOM_Y, MIDDLE_X, TOP_Y, 3));
                borderLines.add( new BorderLine(owner, MIDDLE_X, BOTTOM_Y, RIGHT_X, TOP_Y, 3));
            }
        }
        // If an Outline border is not Pressed
        else 
        {
            // If an Inside Border is Pressed, choose the composition of the Inside border, horizontal 1 column 2 rows Fraction, vertical 2 columns 1 row Partitions, 2 columns 2 rows partitions.
            if (TabPageFormatCellsBorder.isLockedInside(owner)){
                
                // Inside only: a middle horizontal line splits two rows, each with its own pair of
                // diagonals.
                borderLines.add( new BorderLine(owner, LEFT_X, MIDDLE_Y, RIGHT_X, MIDDLE_Y, 1));
                
                borderLines.add( new BorderLine(owner, LEFT_X, TOP_Y, RIGHT_X, MIDDLE_Y, 7));
                borderLines.add( new BorderLine(owner, LEFT_X, MIDDLE_Y, RIGHT_X, BOTTOM_Y, 7));
                borderLines.add( new BorderLine(owner, LEFT_X, MIDDLE_Y, RIGHT_X, TOP_Y, 3));
                borderLines.add( new BorderLine(owner, LEFT_X, BOTTOM_Y, RIGHT_X, MIDDLE_Y, 3));
            }
            // If an Outline border and an Inside Border are not Pressed, horizontal lines and vertical lines of rectangle if displayed, and 3 rows by 3 columns partitions is displayed.
            else{

                // Neither locked: both middle lines, plus diagonals in all four quadrants.
                borderLines.add( new BorderLine(owner, MIDDLE_X, TOP_Y, MIDDLE_X, BOTTOM_Y, 5));
                borderLines.add( new BorderLine(owner, LEFT_X, MIDDLE_Y, RIGHT_X, MIDDLE_Y, 1));

                borderLines.add( new BorderLine(owner, LEFT_X, TOP_Y, MIDDLE_X, MIDDLE_Y, 7));
                borderLines.add( new BorderLine(owner, MIDDLE_X, TOP_Y, RIGHT_X, MIDDLE_Y, 7));
                borderLines.add( new BorderLine(owner, LEFT_X, MIDDLE_Y, MIDDLE_X, BOTTOM_Y, 7));
                borderLines.add( new BorderLine(owner, MIDDLE_X, MIDDLE_Y, RIGHT_X, BOTTOM_Y, 7));
                borderLines.add( new BorderLine(owner, LEFT_X, MIDDLE_Y, MIDDLE_X, TOP_Y, 3));
                borderLines.add( new BorderLine(owner, MIDDLE_X, MIDDLE_Y, RIGHT_X, TOP_Y, 3));
                borderLines.add( new BorderLine(owner, LEFT_X, BOTTOM_Y, MIDDLE_X, MIDDLE_Y, 3));
                borderLines.add( new BorderLine(owner, MIDDLE_X, BOTTOM_Y, RIGHT_X, MIDDLE_Y, 3));                
            }
        }
    }
    
    /**
     * Obtains the X-coordinate of left side.
     */
    private int getLeftX()
    {
        return MARGIN;
    }
    
    /**
     * Obtains the X-coordinate of middle point.
     */
    private int getMiddleX()
    {
        // Taken from the constants, not the component's size, so the drawing doesn't follow
        // resizing. 154 / 2 = 77.
        return PANEL_WIDTH / 2;
    }
    
    /**
     * Obtains the X-coordinate of right side.
     */
    private int getRightX()
    {
        // 154 - 10 = 144. With 77 in the middle, both halves are 67 wide.
        return PANEL_WIDTH - MARGIN;
    }
    
    /**
     * Obtains the Y-coordinate of top side.
     */
    private int getTopY()
    {
        return MARGIN;
    }
    
    /**
     * Obtains the Y-coordinate of middle height.
     */
    private int getMiddleY()
    {
        // 89 / 2 = 44 by integer division, so the upper half is 34 high and the lower half 35.
        return PANEL_HEIGHT / 2;
    }
    
    /**
     * Obtains the Y-coordinate of bottom side.
     */
    private int getBottomY()
    {
        // 89 - 10 = 79.
        return PANEL_HEIGHT - MARGIN;
    }
    
    /**
     * Draw the corners of the layout.
     */
    private void drawCorners(Graphics g)
    {
        g.setColor(Color.gray);

        // the each end Xs
        final int LEFT_X = getLeftX();
        final int MIDDLE_X = getMiddleX();
        final int RIGHT_X = getRightX();

        // the each end Ys
        final int TOP_Y = getTopY();
        final int MIDDLE_Y = getMiddleY();
        final int BOTTOM_Y = getBottomY();
        
        // Draw the corner of top-left.
        g.drawLine( LEFT_X, TOP_Y, LEFT_X + TICK_LENGTH, TOP_Y);
        g.drawLine( LEFT_X, TOP_Y, LEFT_X, (TOP_Y + TICK_LENGTH));

        // Draw the corner of top-right.
        g.drawLine( RIGHT_X, TOP_Y, RIGHT_X - TICK_LENGTH, TOP_Y);
        g.drawLine( RIGHT_X, TOP_Y, RIGHT_X, (TOP_Y + TICK_LENGTH));

        // Draw the corner of bottom-left.
        g.drawLine( LEFT_X, BOTTOM_Y, LEFT_X + TICK_LENGTH, BOTTOM_Y);
        g.drawLine( LEFT_X, BOTTOM_Y, LEFT_X, (BOTTOM_Y - TICK_LENGTH));

        // Draw the corner of bottom-right.
        g.drawLine( RIGHT_X, BOTTOM_Y, RIGHT_X - TICK_LENGTH, BOTTOM_Y);
        g.drawLine( RIGHT_X, BOTTOM_Y, RIGHT_X, (BOTTOM_Y - TICK_LENGTH));
        
        // If an outline border is not Pressed, draw the middle ticks of the left and right sides.
        if (!TabPageFormatCellsBorder.isLockedOutline(owner)){
        
            // Draw the left middle corner
            g.drawLine( LEFT_X, MIDDLE_Y, LEFT_X + TICK_LENGTH, MIDDLE_Y);
            // These mark where the middle horizontal line is built, which happens only when
            // outline is not locked. The cross bar runs 3 pixels each side of MIDDLE_Y.
            g.drawLine( LEFT_X, MIDDLE_Y - (TICK_LENGTH / 2), LEFT_X, MIDDLE_Y + (TICK_LENGTH / 2));
            g.drawLine( RIGHT_X - TICK_LENGTH, MIDDLE_Y, RIGHT_X, MIDDLE_Y);
            g.drawLine( RIGHT_X, MIDDLE_Y - (TICK_LENGTH / 2), RIGHT_X, MIDDLE_Y + (TICK_LENGTH / 2));
        }       
        // Likewise, the MIDDLE_X ticks match the middle vertical line, which is built only when
        // inside is not locked.
        if (!TabPageFormatCellsBorder.isLockedInside(owner)){
        
            // Draw the top middle corner
            g.drawLine( MIDDLE_X, TOP_Y, MIDDLE_X, TOP_Y + TICK_LENGTH);
            g.drawLine( MIDDLE_X - (TICK_LENGTH / 2), TOP_Y, MIDDLE_X + (TICK_LENGTH / 2), TOP_Y);
            g.drawLine( MIDDLE_X - (TICK_LENGTH / 2), BOTTOM_Y, MIDDLE_X + (TICK_LENGTH / 2), BOTTOM_Y);
            g.drawLine( MIDDLE_X, BOTTOM_Y - TICK_LENGTH, MIDDLE_X, BOTTOM_Y);
        }
    }
    
    /**
     * Draw the labels on the lined.
     */
    private void drawLabels(Graphics g)
    {
        // the label title
        final String LABEL = TabPageFormatCellsBorder.resourceStringOf(owner, "IDS_FORMATCELLS_BORDER_TEXT");

        // the each end Xs
        final int LEFT_X = getLeftX();
        final int RIGHT_X = getRightX();
        final int MIDDLE_X = getMiddleX();

        // the each end Ys
        final int TOP_Y = getTopY();
        final int BOTTOM_Y = getBottomY();
        final int MIDDLE_Y = getMiddleY();

        // If an outline border is Pressed, ..
        if (TabPageFormatCellsBorder.isLockedOutline(owner)){

            // ..And if an Inside Border is Pressed, And draw the text to inside.
            if (TabPageFormatCellsBorder.isLockedInside(owner)){
                // Labels follow the same partitions as buildBorderLines, one per cell.
                drawCenteredText( g, LABEL, LEFT_X, TOP_Y, RIGHT_X - LEFT_X, BOTTOM_Y - TOP_Y);
            }
            // Or else, draw the text to the each partitions.
            else 
            {
                drawCenteredText( g, LABEL, LEFT_X, TOP_Y, MIDDLE_X - LEFT_X, BOTTOM_Y - TOP_Y);
                // The right column reuses MIDDLE_X - LEFT_X as its width; both halves are 67 wide,
                // so it fits.
                drawCenteredText( g, LABEL, MIDDLE_X, TOP_Y, MIDDLE_X - LEFT_X, BOTTOM_Y - TOP_Y);
            }
        }
        // If an Outline Border is not pressed. ..
        else 
        {
            // If an Inside Border is Pressed, And draw the text to each partitions.
            if (TabPageFormatCellsBorder.isLockedInside(owner)){
                
                drawCenteredText( g, LABEL, LEFT_X, TOP_Y, RIGHT_X - LEFT_X, MIDDLE_Y - TOP_Y);
                // The lower row reuses the upper height of 34, although the lower row is 35 high.
                drawCenteredText( g, LABEL, LEFT_X, MIDDLE_Y, RIGHT_X - LEFT_X, MIDDLE_Y - TOP_Y);                
            }
            // Or else, draw the text to each partitions.
            else 
            {      
                drawCenteredText( g, LABEL, LEFT_X, TOP_Y, MIDDLE_X - LEFT_X, MIDDLE_Y - TOP_Y);
                drawCenteredText( g, LABEL, MIDDLE_X, TOP_Y, MIDDLE_X - LEFT_X, MIDDLE_Y - TOP_Y);                
                drawCenteredText( g, LABEL, LEFT_X, MIDDLE_Y, MIDDLE_X - LEFT_X, MIDDLE_Y - TOP_Y);                
                drawCenteredText( g, LABEL, MIDDLE_X, MIDDLE_Y, MIDDLE_X - LEFT_X, MIDDLE_Y - TOP_Y);
            }
        }
    }
    
    /**
     * Draw the text centered in specified region.
     * @param tlx start x coordinate
     * @param tly start y coordinate
     * @param width out region width
     * @param height out region height
     */
    private void drawCenteredText(
        Graphics g, String txt, int tlx, int tly, int width, int height)
    {
        g.setColor(Color.black);
        FontMetrics metric = g.getFontMetrics();

        int strwidth = metric.stringWidth(txt);

        // Draw the string from the center of drawing area.
        int sx = tlx + (width - strwidth) / 2;
        // The baseline sits below the region's midline by descent plus leading. With width 67 and
        // string width 27, sx = tlx + 20. A string wider than the region starts left of tlx.
        int sy = tly + (height / 2) + (metric.getDescent() + metric.getLeading());

        g.drawString(txt, sx, sy);
    }
    
    /**
     * Draw the segments determined.
     */
    private void drawSegments(Graphics g)
    {
        // Drawn in list order, so later lines paint over earlier ones.
        int count = borderLines.size();
        for(int i = 0; i < count; i++){
            
            ((BorderLine) borderLines.get(i)).paint(g);
        }
    }

    /*-=========================================================================-*\
    |*                            Interface Methods                            *|
    \*-=========================================================================-*/
    
    /**
     * Called when the user clicks on this, and call the clicking button.
     */
    public void mousePressed(MouseEvent event)
    {
        // Acts on press rather than click. -1 means no line was near enough.
        int index = this.findNearestSegment(event);
        if (index != -1){
            
            // determine the pushing button
            TabPageFormatCellsBorder.getSideControls(owner)[index].doClick();
        }
    }
    
    /**
     * Search the NearestSegment of the click point.
     * @return the index of near segment
     */
    private int findNearestSegment(MouseEvent event)
    {
        int x = event.getX();
        int y = event.getY();
        
        // Preprocess the close of line, and And find a short distance and the nearest straight lined.
        int min = -1;
        // Distance limit in pixels. A press 14 or more pixels from every line selects nothing.
        int max = 14;
        double minDistance = Double.MAX_VALUE;
        
        // compose the minDistance value
        int count = borderLines.size();
        for (int i = 0; i < count ; i++){

            BorderLine segment = (BorderLine) borderLines.get(i);

            // compare the distance to find the nearest segment
            double distance = segment.distanceTo(x, y);
	        // Strict less-than keeps the earlier line on a tie, so list order decides between
	        // equally near lines, such as where diagonals cross.
	        if (distance < minDistance){

                // The nearest line's getIndex() is used directly as a position in
                // getSidePanels(owner), so every index given to a BorderLine must be valid there.
                min = segment.getIndex();
                minDistance = distance;
            }
        }

        // if the distance limit is bigger that given 'max', it is error.
        if (min != -1 && minDistance < max){
            
            return min;
        }

        return -1;
    }

	public void mouseReleased(MouseEvent e) {}

	public void mouseEntered(MouseEvent e) {}

	public void mouseExited(MouseEvent e) {}

	public void mouseClicked(MouseEvent e) { }
}
