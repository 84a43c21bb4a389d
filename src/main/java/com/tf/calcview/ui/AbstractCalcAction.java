package com.tf.calcview.ui;

import com.tf.common.swing.IconLoader;

import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;

/**
 * Base of the editor's menu and toolbar actions. An action is built from its command name and
 * the ActionBindings it depends on; it is enabled only while all of them hold (see
 * isAlwaysEnabled and isEnabledWhenReadOnly).
 *
 * The texts come from the hooks below. Each subclass overrides its own set of them:
 * <ul>
 * <li>menu text (NAME): getMenuText, getMenuItemText, getMenuLabel, getName, getTooltip;</li>
 * <li>long description (LONG_DESCRIPTION, the status line): getLongDescription, getText,
 * getLabel, getCommandText;</li>
 * <li>tooltip (SHORT_DESCRIPTION): getShortDescription, getToolTip, getToolTipText,
 * getAccelerator, getAcceleratorText;</li>
 * <li>getDescription fills the first of menu text, long description and tooltip that is still
 * empty, except that beside a tooltip and no long description it is the long description; an
 * action with no menu text uses its tooltip as text;</li>
 * <li>mnemonic: getMnemonic, getMnemonicKey, getMenuMnemonic, else getPopupMnemonic; the popup
 * mnemonic is kept under POPUP_MNEMONIC_KEY;</li>
 * <li>icon: getIconPath or getImageName, a class-path path loaded through the class loader.</li>
 * </ul>
 */
public abstract class AbstractCalcAction extends AbstractAction {

	/** Key of the mnemonic used when the action is shown in a popup menu (Integer). */
	public static final String POPUP_MNEMONIC_KEY = "PopupMnemonic";
	/** Key of the flag telling that the action opens a dialog (Boolean). */
	public static final String DIALOG_INVOKER_KEY = "DialogInvoker";
	/** Key of the flag telling that the action is shown as a toggle item (Boolean). */
	public static final String TOGGLE_KEY = "Toggleable";
	/** Key of the flag telling that the action is meant for a menu item only (Boolean). */
	public static final String MENU_ITEM_KEY = "MenuItem";
	/** Key of the class-path path of the action's icon (String). */
	public static final String ICON_PATH_KEY = "IconPath";

	private static final ActionBinding[] NO_BINDINGS = new ActionBinding[0];

	private final String commandName;
	private final ActionBinding[] bindings;

	protected AbstractCalcAction(String name, ActionBinding[] bindings) {
		super();
		commandName = name;
		this.bindings = bindings == null ? NO_BINDINGS : bindings.clone();
		if (name != null) {
			putValue(ACTION_COMMAND_KEY, name);
		}
		installProperties();
		for (int i = 0; i < this.bindings.length; i++) {
			if (this.bindings[i] != null) {
				this.bindings[i].addAction(this);
			}
		}
		super.setEnabled(computeEnabled(false));
	}

	/** The command name the action was built with (its key in the action maps). */
	public String getCommandName() {
		return commandName;
	}

	public ActionBinding[] getBindings() {
		return bindings.clone();
	}

	/** Called by a binding of this action when its state changed. */
	public void onBindingChanged(ActionBinding binding) {
		setEnabled(computeEnabled(false));
	}

	/** Evaluates the bindings now and sets the enabled state from them. */
	public void update() {
		setEnabled(computeEnabled(true));
	}

	private boolean computeEnabled(boolean live) {
		if (isAlwaysEnabled() || isEnabledAlways()) {
			return true;
		}
		boolean readOnlyOk = isEnabledWhenReadOnly();
		for (int i = 0; i < bindings.length; i++) {
			ActionBinding b = bindings[i];
			if (b == null || (readOnlyOk && b.guardsEditing())) {
				continue;
			}
			if (!(live ? b.isSatisfied() : b.isActive())) {
				return false;
			}
		}
		return true;
	}

	/** Reads the texts, mnemonics, icon and flags from the hooks again. */
	public void updateProperties() {
		installProperties();
	}

	private void installProperties() {
		String name = first(new String[] { call(0), call(1), call(2), call(3), call(4) });
		String longText = first(new String[] { call(5), call(6), call(7), call(8) });
		String shortText = first(new String[] { call(9), call(10), call(11), call(12), call(13) });
		String description = call(14);
		if (description != null) {
			if (name == null && longText == null && shortText != null) {
				longText = description;
			} else if (name == null) {
				name = description;
				if (shortText == null) {
					shortText = description;
				}
			} else if (longText == null) {
				longText = description;
			} else if (shortText == null) {
				shortText = description;
			}
		}
		if (name == null) {
			name = shortText;
		}
		if (name != null) {
			putValue(NAME, name);
		}
		if (shortText != null) {
			putValue(SHORT_DESCRIPTION, shortText);
		}
		if (longText != null) {
			putValue(LONG_DESCRIPTION, longText);
		}

		int popup = toKeyCode(mnemonic(3));
		int mnemonic = toKeyCode(mnemonic(0));
		if (mnemonic == 0) {
			mnemonic = toKeyCode(mnemonic(1));
		}
		if (mnemonic == 0) {
			mnemonic = toKeyCode(mnemonic(2));
		}
		if (mnemonic == 0) {
			mnemonic = popup;
		}
		if (mnemonic != 0) {
			putValue(MNEMONIC_KEY, Integer.valueOf(mnemonic));
		}
		if (popup != 0) {
			putValue(POPUP_MNEMONIC_KEY, Integer.valueOf(popup));
		}

		String iconPath = first(new String[] { call(15), call(16) });
		if (iconPath != null) {
			putValue(ICON_PATH_KEY, iconPath);
			putValue(SMALL_ICON, IconLoader.loadIcon(iconPath, getClass()));
		}

		putValue(DIALOG_INVOKER_KEY, Boolean.valueOf(opensDialog() || isDialogAction() || isDialogInvoker() || isSheetAction()));
		if (isToggleable()) {
			putValue(TOGGLE_KEY, Boolean.TRUE);
		}
		if (isMenuItem()) {
			putValue(MENU_ITEM_KEY, Boolean.TRUE);
		}
	}

	/**
	 * Calls one text hook. The hooks read resource bundles; a missing resource leaves the
	 * property unset instead of failing the action's class initialization.
	 */
	private String call(int hook) {
		try {
			switch (hook) {
			case 0: return getMenuText();
			case 1: return getMenuItemText();
			case 2: return getMenuLabel();
			case 3: return getName();
			case 4: return getTooltip();
			case 5: return getLongDescription();
			case 6: return getText();
			case 7: return getLabel();
			case 8: return getCommandText();
			case 9: return getShortDescription();
			case 10: return getToolTip();
			case 11: return getToolTipText();
			case 12: return getAccelerator();
			case 13: return getAcceleratorText();
			case 14: return getDescription();
			case 15: return getIconPath();
			case 16: return getImageName();
			default: return null;
			}
		} catch (RuntimeException e) {
			return null;
		}
	}

	private int mnemonic(int hook) {
		try {
			switch (hook) {
			case 0: return getMnemonic();
			case 1: return getMnemonicKey();
			case 2: return getMenuMnemonic();
			case 3: return getPopupMnemonic();
			default: return 0;
			}
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String first(String[] values) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null && values[i].length() > 0) {
				return values[i];
			}
		}
		return null;
	}

	/** A mnemonic character ('d' or 'D') as a key code (VK_D); 0 and negatives mean none. */
	private static int toKeyCode(int c) {
		if (c <= 0) {
			return 0;
		}
		if (c < 128) {
			return Character.isLetter((char) c) ? Character.toUpperCase((char) c) : c;
		}
		int code = KeyEvent.getExtendedKeyCodeForChar(c);
		return code == KeyEvent.VK_UNDEFINED ? 0 : code;
	}

	// hooks: menu text

	protected String getMenuText() {
		return null;
	}

	protected String getMenuItemText() {
		return null;
	}

	protected String getMenuLabel() {
		return null;
	}

	protected String getName() {
		return null;
	}

	protected String getTooltip() {
		return null;
	}

	// hooks: long description

	protected String getLongDescription() {
		return null;
	}

	protected String getText() {
		return null;
	}

	protected String getLabel() {
		return null;
	}

	protected String getCommandText() {
		return null;
	}

	// hooks: tooltip

	protected String getShortDescription() {
		return null;
	}

	protected String getToolTip() {
		return null;
	}

	protected String getToolTipText() {
		return null;
	}

	protected String getAccelerator() {
		return null;
	}

	protected String getAcceleratorText() {
		return null;
	}

	protected String getDescription() {
		return null;
	}

	// hooks: mnemonics and icon

	protected int getMnemonic() {
		return 0;
	}

	protected int getMnemonicKey() {
		return 0;
	}

	protected int getMenuMnemonic() {
		return 0;
	}

	protected int getPopupMnemonic() {
		return 0;
	}

	protected String getIconPath() {
		return null;
	}

	protected String getImageName() {
		return null;
	}

	// flags

	/** An always enabled action ignores its bindings. */
	public boolean isAlwaysEnabled() {
		return false;
	}

	/** Same as isAlwaysEnabled. */
	public boolean isEnabledAlways() {
		return false;
	}

	/** An action enabled in read-only mode skips the bindings that only guard editing. */
	public boolean isEnabledWhenReadOnly() {
		return false;
	}

	public boolean opensDialog() {
		return false;
	}

	public boolean isDialogAction() {
		return false;
	}

	public boolean isDialogInvoker() {
		return false;
	}

	public boolean isSheetAction() {
		return false;
	}

	public boolean isToggleable() {
		return false;
	}

	public boolean isMenuItem() {
		return false;
	}
}
