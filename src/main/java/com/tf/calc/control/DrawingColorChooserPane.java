/*
 * Builds the colour chooser drop-downs for drawing fill, font, line and shadow colours, each wired
 * to the main bean's action of the same name. createChooser turns one of four action names into a
 * configured TFColorChooser and hooks its popup to the pane's popupListener. propertyChange reacts
 * to active window, active book and book palette changes by copying the current book's first 40
 * palette colours into the fill, font and line choosers. It finds those choosers by the component
 * names createChooser gave them, so the shadow chooser, which gets no name, keeps its palette.
 */
package com.tf.calc.control;

import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.control.ActionBase;
import com.tf.calcview.util.CalcViewListener;
import com.tf.calcview.util.FocusAware;
import com.tf.calcview.util.ViewUtils;
import com.tf.ccdoc.CalcBook;
import com.tf.common.control.TFColorChooser;
import com.tf.drawing.DrawingMainBean;
import com.tf.drawing.ui.ColorChooserPanel;
import com.tf.xcom.control.TFXColorChooser;

import java.awt.Color;
import java.beans.PropertyChangeEvent;

import javax.swing.Action;

public class DrawingColorChooserPane
    extends ColorChooserPanel implements FocusAware, CalcViewListener
{
    public DrawingColorChooserPane(DrawingMainBean mainBean, boolean allowVisibility, String actionName)
    {
        super(mainBean, allowVisibility);
        this.setName(actionName);
    }

    protected TFColorChooser createChooser(String actionName)
    {
        TFColorChooser chooser = null;
        // The action is looked up before the name is checked, so it is fetched even when the name
        // turns out to be unknown.
        Action action = getMainBean().getActions().get(actionName);

        if(actionName == "FILLCOLOR")
        {
            chooser = new TFXColorChooser(1, 1, 2, false);
            // This name is the key updateColors later searches for; the font and line branches
            // follow the same rule.
            chooser.setName("FillColorChooserInDrawing");
            chooser.setContentId(26);
            chooser.setShowTransparent(true);
            chooser.setShowMoreColors(true);
        }
        else if(actionName == "FONTCOLOR")
        {
            chooser = new TFColorChooser(2, 1, 2, false);
            chooser.setName("FontColorChooserInDrawing");
            chooser.setContentId(16);

            chooser.setDefaultColor(Color.BLACK);
            chooser.setShowTransparent(false);
            chooser.setShowMoreColors(false);
        }
        else if(actionName == "LINECOLOR")
        {
            chooser = new TFXColorChooser(43, 2, 10, false);
            chooser.setName("LineColorChooserInDrawing");
            chooser.setContentId(13);
            chooser.setShowTransparent(true);
            chooser.setShowMoreColors(true);
        }
        else if(actionName == "SHADOWCOLOR")
        {
            // No setName call here, so updateColors never finds this chooser.
            chooser = new TFXColorChooser(24, 4, 10, false);
            chooser.setContentId(15);
            chooser.setShowTransparent(true);
            chooser.setShowMoreColors(true);
        }
        else
        {
            // Every other name ends here, so chooser is non-null for the wiring below.
            throw new IllegalArgumentException("Unknown action type for Color Chooser");
        }

        chooser.setColorAction(action);
        // The popup listener comes from the superclass, so open and close events of every
        // chooser's popup reach this pane.
        chooser.getPopupMenu().addPopupMenuListener(this.popupListener);

        return chooser;
    }

    public void dispose()
    {
        ActionBase.unregister(this);
    }

    public void propertyChange(PropertyChangeEvent evt)
    {
        final String property = evt.getPropertyName();
        // When no frame is current, or the frame has no book, the event changes nothing.
        CalcViewFrame calcView = CalcViewRegistry.getCurrent();

        if((property == "activeWindow" || property == "bookPalette" ||
            property == "activeBook") && calcView != null)
        {
            CalcBook model = calcView.getBook();
            if(model != null)
            {
                updateColors(model);
            }
        }
    }

    private void updateColors(CalcBook model)
    {
        // Exactly 40 entries are copied; a palette shorter than 40 makes arraycopy throw
        // IndexOutOfBoundsException.
        int[] colors = new int[40];
        System.arraycopy(model.getPalette().getColors(), 0, colors, 0,
                         40);

        TFColorChooser temp = (TFColorChooser)ViewUtils.findComponent(this, "FillColorChooserInDrawing");
        // One array instance is handed to all three choosers.
        temp.setPalette(colors);

        temp = (TFColorChooser)ViewUtils.findComponent(this, "FontColorChooserInDrawing");
        temp.setPalette(colors);

        temp = (TFColorChooser)ViewUtils.findComponent(this, "LineColorChooserInDrawing");
        temp.setPalette(colors);
    }

}
