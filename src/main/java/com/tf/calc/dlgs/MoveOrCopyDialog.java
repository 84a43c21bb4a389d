package com.tf.calc.dlgs;

import com.tf.calc.CalcWindow;
import com.tf.calc.ui.UiResources;
import com.tf.calc.view.CalcSheetView;
import com.tf.calc.view.SheetTabBar;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.dlgs.BaseDialog;
import com.tf.common.control.MessageBox;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

/**
 * The Move Or Copy dialog box
 */
public class MoveOrCopyDialog extends BaseDialog implements MouseListener
{
	private JList pointList;
	private JCheckBox createCopyCheckBox;
	
	public MoveOrCopyDialog( CalcWindow calc, boolean modal ){
    // configureSelection and populateList use pointList, so it must already be bound when super
    // returns.
    super( calc, modal );
    
    configureSelection();
    populateList();    
  }
	
  /*
   * @see com.tf.calcview.dlgs.BaseDialog#loadResources()
   */
  protected final void loadResources()
  {
    loadLayout( "com/tf/calc/resources/MoveorCopyDlg.ui",
                 "com.tf.calc.resources.DlgResource",  this.getClass().getClassLoader());
  }
  
  /* (non-Javadoc)
   * @see com.tf.calcview.dlgs.BaseDialog#bindComponents()
   */
  protected void bindComponents()
  {
    pointList = ( JList ) findControl( "IDC_MOVECOPY_BEFORE_LIST" );
    createCopyCheckBox = ( JCheckBox ) findControl( "IDC_MOVECOPY_CREATECOPY" );
  }
  
  /* (non-Javadoc)
   * @see com.tf.calcview.dlgs.BaseDialog#addListeners()
   */
  protected void addListeners()
  {
    pointList.addMouseListener( this );
  }
  
  /*
   * (non-Javadoc)
   * @see com.tf.calcview.dlgs.BaseDialog#applyAndClose()
   */
  protected final void applyAndClose(){
    applyMove();
  }
  
  protected void cancel(){
    dispose();
  }
  
  /**
   * Creates a single selection model for the list.
   */
  private void configureSelection(){
    pointList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
  }
  
  /**
   * Populates the pointList with sheet names in the book.
   */
  private void populateList()
  {
    
    // Get sheet names of the book
    String sheetName[] = getCalcFrame().getBook().getSheetNames();
    // One slot longer than the sheet list. For example, three sheets give four entries, indexes 0
    // to 3.
    String tempname[] = new String[ sheetName.length + 1 ];
    System.arraycopy( sheetName, 0, tempname, 0, sheetName.length );
    // The extra last entry is for placing the sheet after every existing one.
    tempname[ sheetName.length ] = UiResources.getMoveOrCopyData();
    
    // Enter all sheet names into the list
    pointList.setListData( tempname );
    // The first entry is preselected so that OK or a double-click has a target without the user
    // choosing one.
    pointList.setSelectedIndex( 0 );
  }
  
 

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
   */
  public void mouseClicked( MouseEvent e )
  {
    // A double-click acts like OK.
    if ( e.getClickCount() == 2 )
    {
      applyMove();
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
   */
  public void mouseEntered( MouseEvent e )
  {
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
   */
  public void mouseExited( MouseEvent e )
  {
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
   */
  public void mousePressed( MouseEvent e )
  {
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
   */
  public void mouseReleased( MouseEvent e )
  {
  }

  /**
   * Method does the move
   */
  public void applyMove()
  {
    CalcViewFrame calc = getCalcFrame();
    CalcSheetView sv = ( CalcSheetView ) calc.getBookView();
    int where = calc.getBook().indexOfSheet( (String)pointList.getSelectedValue() );
    // -1 maps to the sheet count, i.e. the end of the book. For example, 3 sheets give position 3.
    if( where == -1 ){
	    where = calc.getBook().getSheetCount();
    }

    // Move or copy the sheets
    if ( createCopyCheckBox.isSelected() )
    {
      // If copying overflows the stack, a message box is shown, and the steps below still reset
      // the tabs and dispose.
      try {
        // NOTE: If a StackOverflowError is thrown when creating a copy
        // on the sheet position, display a message box instead of 
        // returning to user application state.
        sv.copySheet( where );
      } catch (StackOverflowError  err) {
        MessageBox.showMessage(
          (Component) calc,
          UiResources.getMessage( 2 ),
          calc.getApplicationName(),
          2 );
      }
    }
    else
    {
      sv.moveSheet( where );
    }

    ( ( SheetTabBar ) sv.getTabBar() ).resetSelection();
    sv.updateView();
    sv.repaint();
    dispose();

  }
  
}
