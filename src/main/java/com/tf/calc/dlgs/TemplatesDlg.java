/*
 * A template picker with two tabs. The General tab lists a single WorkBook entry. The solutions
 * tab lists the entries of a template zip in the help directory, trying a language-specific zip
 * first and falling back to calcxlt.zip, and selectedPath keeps the zip path that was tried last.
 * On OK the dialog hides; a General pick runs NewAction, while a solutions pick builds a template
 * URL from selectedPath and the chosen name and opens it through HelpManager. Static getters give
 * other classes in this package access to the tab pane, panels and lists.
 */
package com.tf.calc.dlgs;

import com.tf.calc.CalcWindow;
import com.tf.calc.action.NewAction;
import com.tf.calc.action.TemplateAction;
import com.tf.calcview.dlgs.BaseDialog;
import com.tf.common.i18n.LocaleManager;
import com.tf.common.manager.HelpManager;
import com.tf.io.XFile;
import com.tf.xcom.ccformat.format.LocaleCodes;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;

/**
 * "스프레드시트 솔루션"대화상자
 */
@SuppressWarnings("serial")
public class TemplatesDlg extends BaseDialog {
    
    /**
     * This is the base zip name. populateSolutions derives the language variant by inserting an
     * underscore and the language code before .zip, so the code de gives calcxlt_de.zip.
     */
    private final static String templateZipName = "calcxlt.zip";
    
    private JTabbedPane tabbedPane;
    
    private JPanel generalPanel;
    
    /** 스프레드시트 솔루션 */
    private JPanel solutionsPanel;
    
    /** 통합문서 */
    private JList generalList;
    
    /** 스프레드시트 솔루션 */
    private JList solutionsList;
    
    // zip 파일 경로
    private String selectedPath;  

    public TemplatesDlg(CalcWindow applet, boolean modal) {
        super(applet, modal);
    }

    protected void loadResources() { 
    	loadLayout("com/tf/calc/resources/TemplatesDlg.ui", "com.tf.calc.resources.DlgResource", this.getClass().getClassLoader());
    }
    
    protected void initComponents() {
    	generalList             = (JList)findControl("IDC_TEMPLATES_GENERALLIST");   
    	solutionsList           = (JList)findControl("IDC_TEMPLATES_SPREADSHEETSOLUTIONSLIST"); 
    	initTabs();
    }
    
    private void initTabs() {
    	tabbedPane       = (JTabbedPane) findControl("IDC_TEMPLATES_TABPANE");
    	generalPanel     = (JPanel)findControl("IDC_TEMPLATES_GENERAL");
    	solutionsPanel   = (JPanel)findControl("IDC_TEMPLATES_SPREADSHEETSOLUTIONS");
    	
    	//일반
    	generalList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    	// Vertical wrap together with no vertical scroll bar lays the items out in columns that
    	// overflow sideways into the horizontal scroll bar.
    	generalList.setLayoutOrientation(JList.VERTICAL_WRAP);
    	JScrollPane listScroller = (JScrollPane)findControl("IDC_TEMPLATES_GENERALSCROLLPANE");
    	listScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    	listScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);    	 
    	listScroller.setViewportView(generalList);
    	
    	//스프레드시트 솔루션
    	solutionsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    	solutionsList.setLayoutOrientation(JList.VERTICAL_WRAP);
    	JScrollPane listScroller2 = (JScrollPane)findControl("IDC_TEMPLATES_SPREADSHEETSOLUTIONSSCROLLPANE");
    	listScroller2.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    	listScroller2.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);    	 
    	listScroller2.setViewportView(solutionsList);
    	
    	// Both lists are filled during component setup, so they have their data before the
    	// listeners are attached.
    	populateGeneral();
    	populateSolutions();
    }
    
    // "General"탭 만든다.
    void populateGeneral() {
		String fileName = "WorkBook";
		generalList.setListData(new String[] { fileName });
		generalList.setCellRenderer(new TemplateCellRenderer());
		// Index 0 is preselected so that OK on this tab has a selection to act on.
		generalList.setSelectedIndex(0);
    }    

    // "Spread Sheet Solutions"탭 만든다.
    void populateSolutions() {        
        String helpDir = HelpManager.getInstance().getHelpDirectory();
        // An empty language code keeps defaultPath; any other code switches to calcxlt_<code>.zip
        // in the same directory.
        String langCode = LocaleCodes.toLanguageCode(LocaleManager.getLocale()); 
    	
        String defaultPath = helpDir+"/"+templateZipName;
        
        Vector<String> items = new Vector<String>();
        ZipFile zipFile = null;        
        try { 
            String path = defaultPath;
            if(langCode.equals("") == false) {
            	// The substring up to ".zip" strips the extension, so for the code ko the path
            	// becomes helpDir + "/calcxlt_ko.zip".
            	path = helpDir+"/"+templateZipName.substring(0, templateZipName.indexOf(".zip"))+"_"+langCode+".zip";
            }       
            
            // selectedPath is recorded before the open, so it holds the attempted path even if the
            // open then fails.
            this.selectedPath = path;
            zipFile = new ZipFile(path);
        } catch (IOException ie) {
        	// If the first open fails, the plain zip is tried. If that also fails, the trace is
        	// printed, zipFile stays null and the list gets an empty Vector; with an empty code
        	// the same path is simply tried twice.
        	try {  
        		this.selectedPath = defaultPath;
        		zipFile = new ZipFile(defaultPath);
            } catch (IOException e) {  
               e.printStackTrace(); 
            }
        }                

        if (zipFile != null) {
            // Entries are read in the zip's own order, and that order is kept in the list.
            Enumeration<? extends ZipEntry> en = zipFile.entries();
            while (en.hasMoreElements()) {
                ZipEntry ze = en.nextElement();
             
                String name = ze.getName();
                // Names ending in .xlt are cut at the first ".xlt", so Budget.xlt is shown as
                // Budget; other entries, including directory entries, are listed unchanged.
                if (name.endsWith(".xlt")) {
                	name = name.substring(0, name.indexOf(".xlt"));
                }
               
                items.add(name);
            }
            try {
                // The zip is closed once the names are copied out; the template is opened later by
                // path, not through this handle.
                zipFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        solutionsList.setListData(items);
        solutionsList.setCellRenderer(new TemplateCellRenderer());
        // On an empty list, setSelectedIndex(0) selects nothing, so getSelectedValue later returns
        // null.
        solutionsList.setSelectedIndex(0);
    }
    
    protected void registerListeners() {
        // One key listener, the dialog itself, serves the window and both lists, which requires
        // BaseDialog to implement KeyListener.
        addKeyListener(this);
        addWindowListener(new WindowOpenedListener(this));
        // A single double-click listener instance is shared by both lists.
        DoubleClickListener3 dbListener = new DoubleClickListener3(this);
        SheetTabChangeListener tabPaneListener = new SheetTabChangeListener(this);
        
        tabbedPane.addChangeListener(tabPaneListener);
        generalList.addMouseListener(dbListener);
        generalList.addKeyListener(this);
        solutionsList.addMouseListener(dbListener);
        solutionsList.addKeyListener(this);
    }
    
    protected void onCancel() {
        setVisible(false);
    }
    
    protected void onOk() {
    	// The dialog is hidden rather than disposed before the action runs, so it keeps its lists
    	// and can be shown again.
    	setVisible(false);
    	
        // The tab is identified by comparing the selected component with the two panels. Any
        // General selection creates a new book through NewAction, since that list has only the
        // WorkBook entry.
        if(tabbedPane.getSelectedComponent()==  generalPanel){
        	if( generalList.getSelectedIndex() != -1){
	                ActionEvent event = new ActionEvent(this, 0, "");
	    			NewAction action = NewAction.INSTANCE;
	                action.actionPerformed(event);
        	}        	        	
        }else if(tabbedPane.getSelectedComponent()== solutionsPanel){    
            applyTemplate();
        }
    }
    
	 private void applyTemplate() {
        HelpManager.getInstance().getHelpDirectory();
        
        // If the recorded zip does not exist, HelpManager's default template path replaces it
        // before the URL is built.
        if (!isValidFile(selectedPath)) {
        	selectedPath = HelpManager.getInstance().getDefaultTemplatePath();
        }
            
        String key = (String) solutionsList.getSelectedValue();                
        // TemplateAction.opening is set to true before the editor opens, and nothing in this class
        // sets it back.
        TemplateAction.opening = true;

        HelpManager manager = HelpManager.getInstance();
        String helpId = "CALC_EDITOR";
        // The URL combines the zip path with the selected entry name, which is null when the
        // solutions list is empty.
        String helpUrl = TemplateAction.buildUrl(selectedPath, key);
        manager.openEditor(helpId, helpUrl);
    }
    
    private static boolean isValidFile(String path) {
        return new XFile(path).exists();
    }

    /**
     * These package-level static accessors return the dialog's controls.
     */
    static JTabbedPane getTabbedPane(TemplatesDlg dlg) {
        return dlg.tabbedPane;
    }

    static JPanel getSolutionsPanel(TemplatesDlg dlg) {
        return dlg.solutionsPanel;
    }

    static JList getSolutionsList(TemplatesDlg dlg) {
        return dlg.solutionsList;
    }

    static JList getGeneralList(TemplatesDlg dlg) {
        return dlg.generalList;
    }

    static JPanel getGeneralPanel(TemplatesDlg dlg) {
        return dlg.generalPanel;
    }

}
