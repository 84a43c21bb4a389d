package com.tf.calcview.dlgs;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import com.tf.calcview.CalcViewFrame;
import com.tf.xcom.ccformat.dlgs.DialogLayout;

/**
 * Base of the dialogs of a frame whose controls come from a ".ui" layout (see DialogLayout).
 * <p>
 * The constructor builds the dialog by calling the hooks a subclass overrides, in this order:
 * <ol>
 * <li>loading: loadResources, loadLayout, loadResource, loadDialogResource, loadUi, loadDialogUi,
 * init; each typically calls one of the loaders (loadLayout, loadDialog, loadResource, loadUI,
 * loadUi, loadLayoutResource, loadDialogResources with a layout path, a bundle name and a class
 * loader);</li>
 * <li>binding the controls found by id (findControl, getControl, findComponent): bindComponents,
 * bindControls, initComponents, createControls, callUIComponents, then initState;</li>
 * <li>listeners: addListeners, registerListeners, listenEvents.</li>
 * </ol>
 * init and initComponents are called when a subclass declares them non-private. The mode given
 * to the constructor is set before the first hook runs.
 * <p>
 * The OK button (id IDOK or IDC_OK, or an id ending in _OK) and the Cancel button (IDCANCEL,
 * IDC_CANCEL, IDCLOSE, IDC_CLOSE or an id ending in _CANCEL) call actionPerformed of the dialog,
 * which runs the OK hooks (onOk, applyAndClose, okDialog, apply, applyPaste) or the cancel hooks
 * (onCancel, cancel, cancelDialog). A dialog that overrides none of them gets onClose, and without
 * that the dialog is closed. Escape and the window's close box cancel as well. The OK button is the
 * default button.
 */
public class BaseDialog extends com.tf.common.control.BaseDialog implements ActionListener, KeyListener {

	private static final String[] OK_IDS = { "IDOK", "IDC_OK", "OK" };
	private static final String[] CANCEL_IDS = { "IDCANCEL", "IDC_CANCEL", "CANCEL", "IDCLOSE", "IDC_CLOSE" };

	/** The frame the dialog belongs to. */
	protected CalcViewFrame frame;

	/** The OK button of the layout, or null. */
	protected JButton okButton;

	/** The Cancel button of the layout, or null. */
	protected JButton cancelButton;

	/** The default button (the OK button), or null. */
	protected JButton defaultButton;

	private final int mode;
	private DialogLayout layout;
	private boolean canceled = true;
	private int unhandled;

	public BaseDialog(CalcViewFrame frame, boolean modal) {
		this(frame, modal, 0);
	}

	public BaseDialog(CalcViewFrame frame, boolean modal, int mode) {
		super(ownerOf(frame), modal);
		this.frame = frame;
		this.mode = mode;
		build();
	}

	/** The frame window of the view frame, or null. */
	static Frame ownerOf(Object frame) {
		if (frame instanceof Frame) {
			return (Frame) frame;
		}
		if (frame instanceof Component) {
			Window w = SwingUtilities.getWindowAncestor((Component) frame);
			if (w instanceof Frame) {
				return (Frame) w;
			}
		}
		return null;
	}

	private void build() {
		getContentPane().setLayout(null);
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

		loadResources();
		loadLayout();
		loadResource();
		loadDialogResource();
		loadUi();
		loadDialogUi();
		invokeHook("init");

		bindComponents();
		bindControls();
		invokeHook("initComponents");
		createControls();
		callUIComponents();
		initState();

		addListeners();
		registerListeners();
		listenEvents();

		wireButtons();
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				performCancel();
			}
		});
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "dialogCancel");
		getRootPane().getActionMap().put("dialogCancel", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				performCancel();
			}
		});
	}

	/** Calls the no-argument method name when a subclass declares it (not private, not static). */
	private void invokeHook(String name) {
		for (Class c = getClass(); c != null && c != BaseDialog.class; c = c.getSuperclass()) {
			Method m;
			try {
				m = c.getDeclaredMethod(name, new Class[0]);
			} catch (NoSuchMethodException e) {
				continue;
			}
			int mod = m.getModifiers();
			if (Modifier.isPrivate(mod) || Modifier.isStatic(mod)) {
				return;
			}
			try {
				m.setAccessible(true);
				m.invoke(this, new Object[0]);
			} catch (InvocationTargetException e) {
				Throwable t = e.getTargetException();
				if (t instanceof RuntimeException) {
					throw (RuntimeException) t;
				}
				if (t instanceof Error) {
					throw (Error) t;
				}
				throw new IllegalStateException(t.toString());
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e.toString());
			}
			return;
		}
	}

	private void wireButtons() {
		if (layout == null) {
			return;
		}
		if (okButton == null) {
			okButton = findButton(OK_IDS, "_OK");
		}
		if (cancelButton == null) {
			cancelButton = findButton(CANCEL_IDS, "_CANCEL");
		}
		if (okButton != null) {
			listen(okButton);
			if (defaultButton == null) {
				defaultButton = okButton;
			}
		}
		if (cancelButton != null) {
			listen(cancelButton);
		}
		if (defaultButton != null && getRootPane().getDefaultButton() == null) {
			getRootPane().setDefaultButton(defaultButton);
		}
	}

	private void listen(JButton b) {
		if (!Arrays.asList(b.getActionListeners()).contains(this)) {
			b.addActionListener(this);
		}
	}

	private JButton findButton(String[] ids, String suffix) {
		for (int i = 0; i < ids.length; i++) {
			Component c = layout.get(ids[i]);
			if (c instanceof JButton) {
				return (JButton) c;
			}
		}
		return findButton(getContentPane(), suffix);
	}

	private static JButton findButton(Container parent, String suffix) {
		for (int i = 0; i < parent.getComponentCount(); i++) {
			Component c = parent.getComponent(i);
			if (c instanceof JButton && c.getName() != null && c.getName().endsWith(suffix)) {
				return (JButton) c;
			}
			if (c instanceof Container) {
				JButton b = findButton((Container) c, suffix);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	// ---- layout loading

	/**
	 * Loads the layout at path (a resource of loader) with the texts of the bundle bundleName into
	 * the content pane, sets the title and size it names, and keeps the controls for lookup.
	 */
	protected void loadLayout(String path, String bundleName, ClassLoader loader) {
		if (layout == null) {
			layout = new DialogLayout();
		}
		Container content = getContentPane();
		content.setLayout(null);
		layout.load(content, path, bundleName, loader);
		if (layout.getTitle() != null) {
			setTitle(layout.getTitle());
		}
		Dimension size = layout.getSize();
		if (size == null) {
			size = extent(content);
		}
		if (content instanceof JComponent) {
			((JComponent) content).setPreferredSize(size);
		}
		if (content instanceof JPanel) {
			((JPanel) content).revalidate();
		}
	}

	private static Dimension extent(Container content) {
		int w = 0, h = 0;
		for (int i = 0; i < content.getComponentCount(); i++) {
			Component c = content.getComponent(i);
			w = Math.max(w, c.getX() + c.getWidth());
			h = Math.max(h, c.getY() + c.getHeight());
		}
		return new Dimension(w + 8, h + 8);
	}

	protected void loadDialog(String path, String bundleName, ClassLoader loader) {
		loadLayout(path, bundleName, loader);
	}

	protected void loadResource(String path, String bundleName, ClassLoader loader) {
		loadLayout(path, bundleName, loader);
	}

	protected void loadUI(String path, String bundleName, ClassLoader loader) {
		loadLayout(path, bundleName, loader);
	}

	protected void loadUi(String path, String bundleName, ClassLoader loader) {
		loadLayout(path, bundleName, loader);
	}

	protected void loadLayoutResource(String path, String bundleName, ClassLoader loader) {
		loadLayout(path, bundleName, loader);
	}

	protected void loadDialogResources(String path, String bundleName, ClassLoader loader) {
		loadLayout(path, bundleName, loader);
	}

	// ---- lookup

	/** The control with the given id, or null. */
	public Component findControl(String id) {
		return layout == null ? null : layout.get(id);
	}

	public Component getControl(String id) {
		return findControl(id);
	}

	public Component findComponent(String id) {
		return findControl(id);
	}

	public Component lookupControl(String id) {
		return findControl(id);
	}

	/** The text of key in the layout's bundle, or key itself. */
	public String getResourceString(String key) {
		return layout == null ? key : layout.localize(key);
	}

	// ---- state

	public CalcViewFrame getFrame() {
		return frame;
	}

	public CalcViewFrame getCalcFrame() {
		return frame;
	}

	public CalcViewFrame getOwnerWindow() {
		return frame;
	}

	/** The mode given to the constructor (0 when none was). */
	public int getMode() {
		return mode;
	}

	public int getDialogType() {
		return mode;
	}

	/** True unless the dialog was last closed with OK. */
	public boolean isCanceled() {
		return canceled;
	}

	public void setVisible(boolean visible) {
		if (visible && !isVisible()) {
			onBeforeShow();
			super.setVisible(true);
			onAfterShow();
		} else {
			super.setVisible(visible);
		}
	}

	// ---- OK and Cancel

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == null) {
			return;
		}
		if (source == okButton) {
			performOk();
		} else if (source == cancelButton) {
			performCancel();
		}
	}

	/** Escape in a control the dialog listens to cancels. */
	public void keyPressed(KeyEvent e) {
		if (e.getKeyCode() == KeyEvent.VK_ESCAPE && !e.isConsumed()) {
			e.consume();
			performCancel();
		}
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	/** Runs the OK hooks of the dialog. */
	protected void performOk() {
		canceled = false;
		unhandled = 0;
		onOk();
		applyAndClose();
		okDialog();
		apply();
		applyPaste();
		if (unhandled == 5) {
			closeByDefault();
		}
		// what OK changed (e.g. a sheet unprotected) shows in the enabled state of the actions
		com.tf.calcview.ui.UiStateManager.INSTANCE.update();
	}

	/** Runs the cancel hooks of the dialog. */
	protected void performCancel() {
		canceled = true;
		unhandled = 0;
		onCancel();
		cancel();
		cancelDialog();
		if (unhandled == 3) {
			closeByDefault();
		}
	}

	private void closeByDefault() {
		unhandled = 0;
		onClose();
		if (unhandled == 1) {
			super.setVisible(false);
			dispose();
		}
	}

	// ---- hooks

	protected void loadResources() {
	}

	protected void loadLayout() {
	}

	protected void loadResource() {
	}

	protected void loadDialogResource() {
	}

	protected void loadUi() {
	}

	protected void loadDialogUi() {
	}

	protected void bindComponents() {
	}

	protected void bindControls() {
	}

	protected void createControls() {
	}

	protected void callUIComponents() {
	}

	/** Sets the first state of the bound controls. */
	protected void initState() {
	}

	protected void addListeners() {
	}

	protected void registerListeners() {
	}

	protected void listenEvents() {
	}

	/** Called by setVisible(true) before the dialog shows. */
	protected void onBeforeShow() {
	}

	/** Called by setVisible(true) after the dialog showed (for a modal dialog: after it closed). */
	protected void onAfterShow() {
	}

	protected void onOk() {
		unhandled++;
	}

	protected void applyAndClose() {
		unhandled++;
	}

	protected void okDialog() {
		unhandled++;
	}

	protected void apply() {
		unhandled++;
	}

	protected void applyPaste() {
		unhandled++;
	}

	protected void onCancel() {
		unhandled++;
	}

	protected void cancel() {
		unhandled++;
	}

	protected void cancelDialog() {
		unhandled++;
	}

	/** Closes the dialog when it has no OK or cancel hook of its own. */
	protected void onClose() {
		unhandled++;
	}
}
