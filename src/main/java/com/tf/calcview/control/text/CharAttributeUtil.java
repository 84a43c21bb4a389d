package com.tf.calcview.control.text;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Character attributes of styled text (bold, italic, underline kind, strike-through, font name,
 * size and color) and the target of the formatting actions: the last focused text component, or
 * the installed sheet view when the focus is in it. The toolbars never take the focus, so the
 * target stays the component the user worked in.
 */
public final class CharAttributeUtil {

	/** Underline kind: 0 none, 1 single, 2 double (as in the cell fonts). */
	public static final String UNDERLINE = "UnderlineKind";

	/** Palette index of the font color. */
	public static final String COLOR_INDEX = "ColorIndex";

	private static final List views = new ArrayList();
	private static WeakReference lastFocused = new WeakReference(null);
	private static boolean tracking;

	private CharAttributeUtil() {
	}

	/**
	 * Makes the view a target of the formatting actions while it (or a component inside it)
	 * has the focus.
	 */
	public static synchronized void install(JComponent view) {
		if (view == null) {
			return;
		}
		for (Iterator it = views.iterator(); it.hasNext();) {
			Object v = ((WeakReference) it.next()).get();
			if (v == null) {
				it.remove();
			} else if (v == view) {
				return;
			}
		}
		views.add(new WeakReference(view));
		if (lastFocused.get() == null) {
			lastFocused = new WeakReference(view);
		}
		if (!tracking) {
			tracking = true;
			KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("permanentFocusOwner",
					new PropertyChangeListener() {
						public void propertyChange(PropertyChangeEvent e) {
							if (e.getNewValue() instanceof Component) {
								focusGained((Component) e.getNewValue());
							}
						}
					});
		}
	}

	static synchronized void focusGained(Component c) {
		JComponent target = findTarget(c);
		if (target != null) {
			lastFocused = new WeakReference(target);
		}
	}

	private static JComponent findTarget(Component c) {
		for (Component p = c; p != null; p = p.getParent()) {
			if (p instanceof CaretTextComponent) {
				return (JComponent) p;
			}
			if (isInstalled(p)) {
				return (JComponent) p;
			}
		}
		return null;
	}

	private static boolean isInstalled(Component c) {
		for (Iterator it = views.iterator(); it.hasNext();) {
			if (((WeakReference) it.next()).get() == c) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The component the formatting actions work on: the text component or view that last had
	 * the focus, else the latest installed view that is showing.
	 */
	public static synchronized JComponent getFocusedComponent() {
		Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
		JComponent target = owner != null ? findTarget(owner) : null;
		if (target != null) {
			lastFocused = new WeakReference(target);
			return target;
		}
		JComponent last = (JComponent) lastFocused.get();
		if (last != null && last.isShowing()) {
			return last;
		}
		for (int i = views.size() - 1; i >= 0; i--) {
			JComponent v = (JComponent) ((WeakReference) views.get(i)).get();
			if (v != null && v.isShowing()) {
				return v;
			}
		}
		return last;
	}

	public static JComponent getInvoker() {
		return getFocusedComponent();
	}

	public static JComponent getFocusOwner() {
		return getFocusedComponent();
	}

	/** The sheet view the component lies in, or null. */
	public static synchronized JComponent getInstalledView(Component c) {
		for (Component p = c; p != null; p = p.getParent()) {
			if (isInstalled(p)) {
				return (JComponent) p;
			}
		}
		return null;
	}

	public static boolean isBold(AttributeSet a) {
		return a != null && StyleConstants.isBold(a);
	}

	public static boolean isItalic(AttributeSet a) {
		return a != null && StyleConstants.isItalic(a);
	}

	public static boolean isStrikeThrough(AttributeSet a) {
		return a != null && StyleConstants.isStrikeThrough(a);
	}

	public static void setStrikeThrough(MutableAttributeSet a, boolean on) {
		StyleConstants.setStrikeThrough(a, on);
	}

	/** Font.BOLD and Font.ITALIC bits of the attributes. */
	public static int getFontStyle(AttributeSet a) {
		int style = Font.PLAIN;
		if (isBold(a)) {
			style |= Font.BOLD;
		}
		if (isItalic(a)) {
			style |= Font.ITALIC;
		}
		return style;
	}

	/** 0 none, 1 single, 2 double. */
	public static byte getUnderline(AttributeSet a) {
		if (a == null) {
			return 0;
		}
		Object kind = a.getAttribute(UNDERLINE);
		if (kind instanceof Number) {
			return ((Number) kind).byteValue();
		}
		return StyleConstants.isUnderline(a) ? (byte) 1 : (byte) 0;
	}

	public static void setUnderline(MutableAttributeSet a, byte kind) {
		StyleConstants.setUnderline(a, kind != 0);
		a.addAttribute(UNDERLINE, new Byte(kind));
	}

	public static int getFontSize(AttributeSet a) {
		return a == null ? 12 : StyleConstants.getFontSize(a);
	}

	public static void setFontSize(MutableAttributeSet a, int size) {
		StyleConstants.setFontSize(a, size);
	}

	public static String getFontName(AttributeSet a) {
		return a == null ? null : StyleConstants.getFontFamily(a);
	}

	public static void setFontName(MutableAttributeSet a, String name) {
		if (name != null) {
			StyleConstants.setFontFamily(a, name);
		}
	}

	public static Color getColor(AttributeSet a) {
		return a == null ? Color.black : StyleConstants.getForeground(a);
	}

	public static void setColor(MutableAttributeSet a, Color color) {
		if (color != null) {
			StyleConstants.setForeground(a, color);
		}
	}

	/** The palette index of the font color, -1 when the text has the automatic color. */
	public static int getColorIndex(AttributeSet a) {
		Object index = a == null ? null : a.getAttribute(COLOR_INDEX);
		if (index instanceof Number) {
			return ((Number) index).intValue();
		}
		return -1;
	}

	public static void setColorIndex(MutableAttributeSet a, int index, Color color) {
		a.addAttribute(COLOR_INDEX, new Byte((byte) index));
		setColor(a, color);
	}
}
