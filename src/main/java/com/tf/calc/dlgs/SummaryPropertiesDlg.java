/*
 * A dialog for a document's summary properties, whose controls come from the layout file in
 * initComponents. The constructor uses those controls right after super, so the BaseDialog
 * constructor must already have filled them. fillFields copies the book's SummaryInfo and a
 * display form of the stored file path into the controls, and onOk writes the texts back through
 * saveFields before disposing. In the comments area, Escape cancels the dialog and Tab moves focus
 * to the default button.
 */
package com.tf.calc.dlgs;

import com.tf.calc.CalcWindow;
import com.tf.calcview.dlgs.BaseDialog;
import com.tf.calcview.util.ViewUtils;
import com.tf.ccdoc.SummaryInfo;
import com.tf.common.util.DialogUtils;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * 문서 속성(요약) 다이얼로그
 */
public class SummaryPropertiesDlg extends BaseDialog implements KeyListener {
	private CalcWindow calcApp;

	/**
	 * These fields have no initializer, so values assigned while the superclass constructor runs
	 * are not overwritten when this class's field initializers run.
	 */
	public javax.swing.JTextArea commentsArea;

	public javax.swing.JTextField titleField;
	public javax.swing.JTextField authorField;
	public javax.swing.JTextField categoryField;
	public javax.swing.JTextField keywordsField;
	public javax.swing.JLabel fileNameLabel;

	public SummaryPropertiesDlg(CalcWindow applet, boolean modal) {
		super(applet, modal);
		calcApp = applet;

		initTextArea();
		fillFields();
	}

	// 텍스트 에리어 초기화
	private void initTextArea() {
		// The area's parent is the viewport and the viewport's parent is the scroll pane, so this
		// cast holds only when the layout wraps the area in a JScrollPane.
		javax.swing.JScrollPane scroll = (javax.swing.JScrollPane) commentsArea.getParent().getParent();
		scroll.setHorizontalScrollBarPolicy(javax.swing.JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scroll.setVerticalScrollBarPolicy(javax.swing.JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		// With the horizontal scroll bar turned off, word wrapping keeps long comments within the
		// visible width.
		commentsArea.setLineWrap(true);
		commentsArea.setWrapStyleWord(true);
	}

	protected final void loadResources() {
		loadLayout("com/tf/calc/resources/PropertiesDlg.ui", "com.tf.calc.resources.DlgResource", getClass().getClassLoader());
	}

	protected final void initComponents() {
		titleField = (javax.swing.JTextField) findControl("IDC_PROPERTIES_TITLE_TEXT");
		authorField = (javax.swing.JTextField) findControl("IDC_PROPERTIES_AUTHOR_TEXT");
		categoryField = (javax.swing.JTextField) findControl("IDC_PROPERTIES_CATEGORY_TEXT");
		keywordsField = (javax.swing.JTextField) findControl("IDC_PROPERTIES_KEYWORDS_TEXT");
		commentsArea = (javax.swing.JTextArea) findControl("IDC_PROPERTIES_COMMENTS_TEXT");
		fileNameLabel = (javax.swing.JLabel) findControl("IDC_PROPERTIES_FILENAME");

	}

	protected final void registerListeners() {
		commentsArea.addKeyListener(this);
	}

	protected final void onOk() {
		saveFields();
		dispose();
	}

	protected final void onCancel() {
		dispose();
	}

	// 필드를 설정한다.
	protected void fillFields() {
		SummaryInfo info = calcApp.getBook().getSummaryInfo();
		// The path is read from the book view's properties under "String Path", with null as the
		// default, and is converted by ViewUtils before formatPath shortens it for display.
		String sPath = ViewUtils.toPathString(calcApp.getBookView().getProperties().getProperty("String Path", null));

		fileNameLabel.setText(formatPath(sPath));
		titleField.setText(info.getTitle());
		authorField.setText(info.getAuthor());
		categoryField.setText(info.getCategory());
		keywordsField.setText(info.getKeywords());
		commentsArea.setText(info.getComments());
	}

	private String formatPath(String filePath) {
	    return DialogUtils.toDisplayName(filePath);
	}


	// 변경된 필드를 저장한다.
	protected void saveFields() {
		SummaryInfo info = calcApp.getBook().getSummaryInfo();

		// These tests compare String references, not contents, so each setter is called unless the
		// field's text is the very same object as the stored value.
		if (info.getTitle() != titleField.getText()) {
			info.setTitle(titleField.getText());
		}
		if (info.getAuthor() != authorField.getText()) {
			info.setAuthor(authorField.getText());
		}
		if (info.getCategory() != categoryField.getText()) {
			info.setCategory(categoryField.getText());
		}
		if (info.getKeywords() != keywordsField.getText()) {
			info.setKeywords(keywordsField.getText());
		}
		if (info.getComments() != commentsArea.getText()) {
			info.setComments(commentsArea.getText());
		}
	}

	public void keyPressed(KeyEvent e) {
		// Escape disposes the dialog without saving; Tab sends focus to the inherited
		// defaultButton.
		if (e.getKeyCode() == e.VK_ESCAPE) {
			onCancel();
		}
		if (e.getKeyCode() == e.VK_TAB) {
			defaultButton.requestFocus();
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}
}
