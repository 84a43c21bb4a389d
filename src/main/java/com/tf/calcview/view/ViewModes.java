package com.tf.calcview.view;

import com.tf.calcview.CalcViewFrame;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.util.FocusAware;
import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CcProtectionSettings;
import com.tf.ccdoc.SheetProtection;
import com.tf.common.manager.HelpManager;

/**
 * What the current book view allows: editable, read-only (a book opened read-only or a viewer),
 * protected (the active sheet's protection with its permissions), restricted, embedded.
 * The answers are read from the active frame each time they are asked.
 */
public class ViewModes implements FocusAware {

	public static final ViewModes INSTANCE = new ViewModes();
	public static final ViewModes current = INSTANCE;

	/** Which cells may be selected on a protected sheet. */
	public static final int SELECT_ALL = 0;
	public static final int SELECT_UNLOCKED = 1;
	public static final int SELECT_NONE = 2;

	private boolean viewerMode;
	private int selectionPolicy = SELECT_ALL;

	protected ViewModes() {
	}

	// ---- the current view

	protected BaseBookView getBookView() {
		CalcViewFrame frame = CalcViewRegistry.getActiveFrame();
		return frame == null ? null : frame.getBookView();
	}

	protected ActiveSheet getSheet() {
		BaseBookView view = getBookView();
		return view == null ? null : view.getActiveSheet();
	}

	protected SheetProtection getProtection() {
		ActiveSheet sheet = getSheet();
		return sheet == null ? null : sheet.getProtection();
	}

	// ---- modes

	/** A viewer shows books without editing them. */
	public void setViewerMode(boolean viewerMode) {
		this.viewerMode = viewerMode;
	}

	public void setSelectionPolicy(int policy) {
		this.selectionPolicy = policy;
	}

	public boolean isReadOnly() {
		if (viewerMode) {
			return true;
		}
		BaseBookView view = getBookView();
		BookDocument doc = view == null ? null : view.getBookDocument();
		return doc != null && doc.getBooleanOption("boolean ReadOnly", false);
	}

	public boolean isReadOnlyMode() {
		return isReadOnly();
	}

	public boolean isEditable() {
		return !viewerMode;
	}

	public boolean isEditAllowed() {
		return isEditable();
	}

	public boolean isEditingDisabled() {
		return !isEditable() || isReadOnly();
	}

	public boolean isEmbedded() {
		return HelpManager.isAppletMode();
	}

	/** Whether the active sheet is protected. */
	public boolean isProtected() {
		SheetProtection p = getProtection();
		return p != null && p.isProtected();
	}

	public boolean isActive() {
		return isProtected();
	}

	public boolean isEnabled() {
		return isProtected();
	}

	public boolean isProtectedMode() {
		return isProtected();
	}

	public boolean isSheetProtected() {
		return isProtected();
	}

	public boolean isRestricted() {
		return isProtected();
	}

	/** Whether cells formatted for double display refuse pastes (protected sheets). */
	public boolean isDoubleDisplay() {
		return isProtected();
	}

	public boolean hasPassword() {
		SheetProtection p = getProtection();
		return p != null && p.isProtected() && p.hasPassword();
	}

	public boolean isShapeEditAllowed() {
		SheetProtection p = getProtection();
		return p == null || !p.isProtected() || !p.isProtected(SheetProtection.OBJECTS)
				|| p.isAllowed(CcProtectionSettings.ALLOW_OBJECTS);
	}

	public boolean isDrawingEnabled() {
		return isEditable() && !isReadOnly() && isShapeEditAllowed();
	}

	private boolean allows(int action) {
		SheetProtection p = getProtection();
		return p == null || !p.isProtected() || p.isAllowed(action);
	}

	public boolean canFormatRows() {
		return allows(CcProtectionSettings.ALLOW_FORMAT);
	}

	public boolean canFormatColumns() {
		return allows(CcProtectionSettings.ALLOW_FORMAT);
	}

	public boolean canInsertRows() {
		return allows(CcProtectionSettings.ALLOW_EDIT);
	}

	public boolean canInsertColumns() {
		return allows(CcProtectionSettings.ALLOW_EDIT);
	}

	public boolean canDeleteRows() {
		return allows(CcProtectionSettings.ALLOW_EDIT);
	}

	public boolean canDeleteColumns() {
		return allows(CcProtectionSettings.ALLOW_EDIT);
	}

	public boolean isSelectionDisabled() {
		return isProtected() && selectionPolicy == SELECT_NONE;
	}

	public boolean isUnlockedOnlySelection() {
		return isProtected() && selectionPolicy == SELECT_UNLOCKED;
	}

	/** Whether the selection may not be changed from outside the grid (name box). */
	public boolean isSelectionLocked() {
		return isSelectionDisabled();
	}

	public boolean isRowRangeMode() {
		return !isSelectionDisabled();
	}

	public boolean isColumnRangeMode() {
		return !isSelectionDisabled();
	}

	/** Whether formula references are being picked with the cell cursor. */
	public boolean isPickingRange() {
		BaseBookView view = getBookView();
		if (view == null) {
			return false;
		}
		ViewState state = view.getStateFlags();
		return state != null && (state.isReferenceMode() || state.isFormulaSelection());
	}

	/** Redraws the current view after its sheet's protection changed. */
	/** After the protection of the active sheet changed: the view and the enabled state of the actions follow. */
	public void refreshProtection() {
		BaseBookView view = getBookView();
		if (view != null) {
			view.propertyChange(new java.beans.PropertyChangeEvent(view, "protectionPermission", null, null));
			view.repaint();
		}
		com.tf.calcview.ui.UiStateManager.INSTANCE.update();
	}

	public void dispose() {
		viewerMode = false;
		selectionPolicy = SELECT_ALL;
	}
}
