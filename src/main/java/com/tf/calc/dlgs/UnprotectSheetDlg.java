package com.tf.calc.dlgs;

import com.tf.calc.CalcWindow;
import com.tf.calc.ui.UiResources;
import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.dlgs.BaseDialog;
import com.tf.calcview.ui.UiUpdater;
import com.tf.calcview.util.PasswordHasher;
import com.tf.calcview.util.PasswordInput;
import com.tf.ccdoc.SheetProtection;
import com.tf.common.control.MessageBox;
import com.tf.common.debug.DebugFlags;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JPasswordField;

/**
 * Worksheet의 Unprotect이벤트를 담당하는 다이얼로그 클래스
 * 
 */
public class UnprotectSheetDlg 
    extends
        BaseDialog 
    implements
        ActionListener,
        KeyListener,
		PasswordInput{

	private JPasswordField passwordField;
    private JButton okButton;
    private char[] passwordChars;
    private String passwordHash;
    private String secondPass;
    private boolean passwordEmpty;
    private boolean passed;
    private String enteredPassword;
    private boolean enteredFlag;
    
    CalcWindow calcApp;
    
    SheetProtection protection = null;
    
    public UnprotectSheetDlg(CalcWindow applet, boolean modal) {
        super(applet, modal);
        calcApp = applet;
        if (calcApp.getDocument2() != null){
        	protection = calcApp.getDocument2().getProtection();
        }
    }
    
    protected void loadResources() {
    	loadLayout("com/tf/calc/resources/UnprotectSheet.ui", "com.tf.calc.resources.DlgResource", this.getClass().getClassLoader());        
    }
    
    protected void initComponents() { 

    	passwordField    = (JPasswordField) findControl("IDC_UNPROTECTSHEET_PASSWORD");
        okButton         = (JButton) findControl("IDC_OK");
        passed = false;
    }
    
    protected void registerListeners() {
        addKeyListener(this);
        addWindowListener(new FocusOnOpenListener2(this));
    }
    
    public void actionPerformed(ActionEvent ev){
    	super.actionPerformed(ev);
    	 passwordField.addActionListener(this);
    }
    
	public void keyPressed(KeyEvent event) {
	}

	public void keyReleased(KeyEvent event) {
	}

	public void keyTyped(KeyEvent event) {
	}

    private void clearState() {

    }

    protected void onCancel() {
        dispose();
    }

    protected void onOk() {    		
      	secondPass = protection.getPasswordHash();
       	if(DebugFlags.enabled )
       		System.out.println("m_secondPass = [hidden]");
       	if (hasPassword()) {
             if (isPasswordCorrect()) {
            	 applyProtection();
            	 passed = true;
            } else {
               	showIncorrectPassword();
            }
    	
       	} else {
       		showIncorrectPassword();
       	}
    	
        dispose();        
    	if (isPassed()){
    		repaintBook();
    	}
    }

    // 비밀번호가 틀렸을 경우 메시지 박스를 보여준다.
    private void showIncorrectPassword() {
        CalcViewFrame viewFrame = com.tf.calcview.CalcViewRegistry.getCurrentFrame();
        
        MessageBox.showMessage((Component) calcApp, UiResources.getMessage(51),
                      viewFrame.getApplicationName(), 2);
    }
   
    // 비밀번호가 맞는지 판단
    private boolean isPasswordCorrect() {
    	if (DebugFlags.enabled)
        	System.out.println("isCorrct > [hidden]");
    
        if (protection.checkPassword(String.valueOf(passwordChars))) {
            return true;
        } else {
            return false;
        }
    }

    // 비밀번호 읽어오기
    private void readPassword() {
        try {
            // 일단 패스워드를 읽어본다.
            passwordChars = passwordField.getPassword();
        } catch (Exception e) {
            // 에러가 나면 패스워드를 지운다.
            passwordChars[0] = '\u0000';
        }
    }
    
	public final void applyProtection() {
           if (!protection.isProtected(1)) {
               calcApp.getDrawingView().setEditable(true);

               UiUpdater.current.refresh();
           }

           // 보호 해제
           protection.setProtected(false);
	}    
    
   public final void setEnteredPassword(String enteredPassword) {
		this.enteredPassword = enteredPassword;
		enteredFlag = true;
	}

 	public final String getEnteredPassword() {
		return enteredPassword;
	}

	public boolean isPasswordEntered() {
		return enteredFlag;
	}
    
    private String processPassword() {
        readPassword();
        return validatePassword();
    }
    
    // 비밀번호가 입력되었는지 확인
    private boolean hasPassword() {
    	processPassword();
        return passwordEmpty;
    }
    
    // 입력된 Password를 조사하고 해시 값을 계산한다.
    private String validatePassword() {
        String password = String.valueOf(passwordChars);
        
        if (password.equals("")) {
            passwordEmpty = false;
        } else {
            passwordEmpty = true;
        }
        passwordHash = Integer.toString(PasswordHasher.hash(password));

        return password;
    }
    
    private boolean isPassed() {
    	return passed;
    }
    
    private void repaintBook() {
        calcApp.getBookView().repaint();
    }

    static JPasswordField getPasswordField(UnprotectSheetDlg dlg) {
        return dlg.passwordField;
    }
}
