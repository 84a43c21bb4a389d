package com.tf.calc.dlgs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

import javax.swing.JPanel;
import javax.swing.JPasswordField;

import com.tf.calc.CalcWindow;
import com.tf.calcview.dlgs.BaseDialog;
import com.tf.xcom.ccformat.dlgs.MultiLineLabel;

/**
 * Dialog asking for re-entry of password.
 */
public class ConfirmPasswordDialog extends BaseDialog implements ActionListener, KeyListener {
  
  /** Password field. */
  private JPasswordField passwordField;
  
  /** The password stored. */
  private char[] password;
  
  /** Whether or not the user confirmed. */
  boolean confirmed;
  
  /**
   * Creates new instance of <code>ConfirmPasswordDialog</code>.
   * 
   * @param calc
   *          the reference to <code>CalcWindow</code>.
   * @param modal
   *          a boolean value indicating modal state.
   */
  public ConfirmPasswordDialog( CalcWindow calc, boolean modal ) {
    // confirmed and password are read by the caller after the dialog is disposed.
    super( calc, modal );
  }
  
  /*
   * @see com.tf.calcview.dlgs.BaseDialog#addListeners()
   */
  protected void addListeners(){
    addKeyListener(this);
    
    addWindowListener( new WindowOpenedFocusListener( this ) );
  }

  /*
   * @see com.tf.calcview.dlgs.BaseDialog#loadResources()
   */
  protected void loadResources() {
    loadLayout( "com/tf/calc/resources/ConfirmPassword.ui",
                 "com.tf.calc.resources.DlgResource",  this.getClass().getClassLoader());
  }
  
  /*
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(ActionEvent evt) {
    super.actionPerformed(evt);

    passwordField.addActionListener(this);
    
    readPassword();
  }

  
  /* (non-Javadoc)
   * @see com.tf.calcview.dlgs.BaseDialog#bindComponents()
   */
  protected void bindComponents(){
    // The ids must exist in ConfirmPassword.ui, or the cast and later calls fail.
    passwordField = (JPasswordField)findControl("IDC_CONFIRMPASSWORD_PASSWORD");
    
    JPanel notice = (JPanel)findControl("IDC_CONFIRMPASSWORD_NOTICE");
    MultiLineLabel textArea = new MultiLineLabel( notice, (byte)-1 );
    notice.add( textArea );
    textArea.setMessage( getResourceString("IDS_CONFIRMPASSWORD_NOTICE"));
  }

  /* (non-Javadoc)
   * @see com.tf.calcview.dlgs.BaseDialog#cancel()
   */
  protected void cancel() {
    // A cancelled dialog always reports false from isConfirmed, whatever was typed.
    confirmed = false;
    
    dispose();
  }
  
  /**
   * Called when the user clicked 'OK' button.
   */
  protected void applyAndClose() {
    // This is set even when the password is empty, so callers must also check hasPassword.
    confirmed = true;

    // Repainting happens only when a non-empty password was read.
    if( hasPassword() ){
      getCalcFrame().getBookView().repaint();
    }
    
    dispose();
  }
  
  /**
   * Returns a boolean value indicating whether or not user confirmed password.
   * 
   * @return true if user confirmed password
   */
  boolean isConfirmed(){
    return confirmed;
  }
  
  /**
   * Retrieves password from passwordField.
   */
  void readPassword(){
    // password stays null until this runs, and hasPassword reports false until then.
    password = passwordField.getPassword();
  }
  
  /**
   * Returns the password.
   * 
   * @return the password stored.
   */
  char[] getPassword(){
    // This returns the stored array itself, so changes made by the caller affect this dialog's
    // copy.
    return password;
  }
  
  /**
   * Tests if this dialog had a valid password.
   * 
   * @return true if this dialog has a valid password.
   */
  public final boolean hasPassword(){
    // A null array (never read) and a zero-length array both count as no password.
    return password != null && password.length != 0;
  }
/**
 * 
 * Gives the window listener access to the password field.
 * 
 */
    static JPasswordField getPasswordField(ConfirmPasswordDialog s){
  	  return s.passwordField;
    }
}
