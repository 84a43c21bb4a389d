/*
 * Handles the new-document command. When book events are enabled, it first sends a beforeBookClose
 * command event to the active frame and stops if the event comes back cancelled. Otherwise it asks
 * HelpManager to create a new document for the frame's application ID. The static createBookName
 * builds default book names from a base name plus a counter that is kept as the NextBookNumber
 * property on the shared application and advanced on each call.
 */
package com.tf.calc.action;

import com.tf.calc.Calc;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewApplication;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.ui.ActionBinding;
import com.tf.calcview.ui.AbstractCalcAction;
import com.tf.calcview.ui.CalcViewPasteAction;
import com.tf.calcview.ui.CalcViewSelectAllAction;
import com.tf.calcview.ui.CalcViewUndoAction;
import com.tf.calcview.ui.CalcViewWorksheetAction;
import com.tf.calcview.util.CommandEvent;
import com.tf.calcview.util.ViewUtils;
import com.tf.ccdoc.CalcBook;
import com.tf.common.manager.HelpManager;
import com.tf.common.util.Platform;

import java.awt.event.ActionEvent;

/**
 * Action for creating a new document.
 * 
 */
public class NewAction extends AbstractCalcAction {

	public static final String NAME = "NewAction";
	public static final NewAction INSTANCE =
			new NewAction(new ActionBinding[]{CalcViewPasteAction.INSTANCE, CalcViewWorksheetAction.INSTANCE,
					CalcViewUndoAction.INSTANCE, CalcViewSelectAllAction.INSTANCE});
	
	public NewAction(ActionBinding bindings[]) {
		super(NAME, bindings);
	}
	
	/**
	 * @see AbstractAction#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
	    // theFrame is used without a null check, so an active frame must exist when this runs.
	    CalcViewFrame theFrame = CalcViewRegistry.getActiveFrame();
		if(ViewUtils.isBookEventEnabled()) {
    		CommandEvent event = new CommandEvent(this, "beforeBookClose", null, null);
    		// isCancelled is read right after propertyChange returns, so only a cancellation made
    		// during that call stops the command.
    		theFrame.propertyChange(event);
    		
    		// 이벤트가 캔슬 당하면 해당 명령을 처리하지 않는다.
    		if(event.isCancelled()) {
    		    return;
    		}
		}
		// create new book.
		HelpManager.getInstance().createNewDocument(theFrame.getApplicationID(), null);
	}

	/**
	 * @see AbstractCalcAction#getIconPath()
	 */
	protected String getIconPath() {
		return "com/tf/common/images/common_New_18.png";
	}

	/**
	 * @see AbstractCalcAction#getDescription()
	 */
	protected String getDescription() {
		return UiResources.getLongDescription(13);
	}

	/** 
	 * @see AbstractCalcAction#getToolTip()
	 */
	protected String getToolTip() {
		return UiResources.getStandardToolTip(0);
	}
	
	
	/**
     * Creates a book name using NextBookNumber
     * 
     * @return the new book name
     */
    public static String createBookName() {
        
        String bookName;
        
        // Localized platforms use the localized base name and all others use the default one.
        if (Platform.isLocalized()) {
            bookName = CalcBook.LOCALIZED_NEW_BOOK_NAME;    
        } else {
            bookName = CalcBook.NEW_BOOK_NAME;
        }
        
        Object nextNumberStr;
        
        CalcViewApplication app = Calc.getSharedApplication();
        
        nextNumberStr = app.getProperty("NextBookNumber");
        // The property is stored as an Integer but read as Object, and 1 is passed to toInt as its
        // fallback value.
        int n = ViewUtils.toInt(nextNumberStr, 1);
        // The counter is advanced before the name is returned, so successive calls yield
        // successive numbers. With NextBookNumber at 3, this call stores 4 and returns the base
        // name followed by 3.
        app.setProperty("NextBookNumber", new Integer(n + 1));
        
    	bookName += n;
    	
    	return bookName;
    }
}
