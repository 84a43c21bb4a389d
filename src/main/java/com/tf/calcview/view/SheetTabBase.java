package com.tf.calcview.view;

import com.tf.ccdoc.ActiveSheet;
import com.tf.ccdoc.CalcBook;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.KeyboardFocusManager;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicArrowButton;

/**
 * The sheet tab bar of a book view: four scroll buttons in the leading area (tabStartX pixels
 * wide), then one tab per visible sheet from the book's first tab index. A press selects a
 * sheet; in editing (reference) mode the bar picks the sheet of a formula reference.
 * Tab-strip coordinates used by tabIndexAt and isInLeadingArea start at tabStartX.
 */
public class SheetTabBase extends JComponent implements MouseListener, ActionListener, PropertyChangeListener {

	public static final Font DEFAULT_FONT = new Font("Dialog", Font.PLAIN, 11);

	/** Extra width of a tab beyond its name. */
	protected static final int TAB_PADDING = 18;

	protected final BaseBookView bookView;
	/** x where the tabs start (after the scroll buttons). */
	protected int tabStartX = 64;

	private final JButton firstButton;
	private final JButton previousButton;
	private final JButton nextButton;
	private final JButton lastButton;
	private JPopupMenu popup;
	private boolean editing;
	private boolean referenceMode;
	private int referenceSheet = -1;

	public SheetTabBase(BaseBookView bookView) {
		this.bookView = bookView;
		setLayout(null);
		setOpaque(true);
		setFont(DEFAULT_FONT);
		setBackground(new Color(0xe0, 0xe0, 0xe0));
		firstButton = createButton(SwingConstants.WEST, 0);
		previousButton = createButton(SwingConstants.WEST, 1);
		nextButton = createButton(SwingConstants.EAST, 2);
		lastButton = createButton(SwingConstants.EAST, 3);
		addMouseListener(this);
	}

	private JButton createButton(int direction, int slot) {
		JButton b = new BasicArrowButton(direction);
		b.setFocusable(false);
		b.setBounds(slot * 16, 0, 16, 16);
		b.addActionListener(this);
		add(b);
		return b;
	}

	public void doLayout() {
		int h = Math.max(1, getHeight());
		JButton[] buttons = {firstButton, previousButton, nextButton, lastButton};
		int w = tabStartX / 4;
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setBounds(i * w, 0, w, h);
		}
	}

	public Dimension getPreferredSize() {
		return new Dimension(300, BaseBookView.TAB_BAR_HEIGHT);
	}

	// ---- owners

	public BaseBookView getView() {
		return bookView;
	}

	public BaseBookView getOwnerView() {
		return bookView;
	}

	public CalcBook getBook() {
		return bookView.getBook();
	}

	public FontMetrics getTabFontMetrics() {
		return getFontMetrics(getFont() != null ? getFont() : DEFAULT_FONT);
	}

	// ---- tabs

	private boolean isHidden(CalcBook book, int index) {
		ActiveSheet s = book.getSheet(index);
		return s == null || s.isHidden();
	}

	/** Width of the tab of a sheet. */
	protected int tabWidth(int index) {
		CalcBook book = getBook();
		if (book == null || isHidden(book, index)) {
			return 0;
		}
		return getTabFontMetrics().stringWidth(book.getSheet(index).getName()) + TAB_PADDING;
	}

	/**
	 * The sheet whose tab is at x (tab-strip coordinates); the first shown sheet for the leading
	 * area, -1 beyond the last tab or outside the bar.
	 */
	public int tabIndexAt(int x, int y) {
		CalcBook book = getBook();
		if (book == null || y < 0 || y >= getHeight()) {
			return -1;
		}
		int first = book.getFirstTabIndex();
		if (x < 0) {
			return first;
		}
		int pos = 0;
		for (int i = first; i < book.getSheetCount(); i++) {
			int w = tabWidth(i);
			if (w == 0) {
				continue;
			}
			if (x >= pos && x < pos + w) {
				return i;
			}
			pos += w;
		}
		return -1;
	}

	/** Whether x (tab-strip coordinates) is in the scroll-button area before the tabs. */
	public boolean isInLeadingArea(int x, int y) {
		return x < 0 && x >= -tabStartX && y >= 0 && y < getHeight();
	}

	public boolean canScrollLeft() {
		CalcBook book = getBook();
		if (book == null) {
			return false;
		}
		for (int i = book.getFirstTabIndex() - 1; i >= 0; i--) {
			if (!isHidden(book, i)) {
				return true;
			}
		}
		return false;
	}

	public boolean canScrollRight() {
		CalcBook book = getBook();
		if (book == null) {
			return false;
		}
		int pos = tabStartX;
		int lastShown = -1;
		for (int i = book.getFirstTabIndex(); i < book.getSheetCount(); i++) {
			int w = tabWidth(i);
			if (w > 0) {
				pos += w;
				lastShown = i;
			}
		}
		return pos > getWidth() && lastShown > book.getFirstTabIndex();
	}

	/** Scrolls the tabs so the tab of a sheet is shown. */
	public void ensureTabVisible(int index) {
		CalcBook book = getBook();
		if (book == null || index < 0 || index >= book.getSheetCount()) {
			return;
		}
		if (index < book.getFirstTabIndex()) {
			book.setFirstTabIndex(index);
		} else if (getWidth() > tabStartX) {
			int first = book.getFirstTabIndex();
			while (first < index && tabEnd(first, index) > getWidth()) {
				first++;
			}
			book.setFirstTabIndex(first);
		}
		repaint();
	}

	private int tabEnd(int first, int index) {
		int pos = tabStartX;
		for (int i = first; i <= index; i++) {
			pos += tabWidth(i);
		}
		return pos;
	}

	/** Makes a sheet active and shows it. */
	public void selectTab(int index) {
		CalcBook book = getBook();
		if (book == null || index < 0 || index >= book.getSheetCount()) {
			return;
		}
		book.setActiveSheetIndex(index);
		ensureTabVisible(index);
		bookView.showSheet(index);
		repaint();
	}

	public int getSelectedIndex() {
		CalcBook book = getBook();
		return book == null ? -1 : book.getActiveSheetIndex();
	}

	/** Updates the tabs after sheets were added, removed, renamed or moved. */
	public void refreshTabs() {
		CalcBook book = getBook();
		if (book != null) {
			int count = book.getSheetCount();
			if (book.getFirstTabIndex() >= count) {
				book.setFirstTabIndex(Math.max(0, count - 1));
			}
			resetSelection();
			ensureTabVisible(book.getActiveSheetIndex());
		}
		repaint();
	}

	/** Clears the marks of a multi-sheet selection; subclasses keep them. */
	public void resetSelection() {
	}

	/** Scrolls the tabs one to the left (auto-scroll while dragging over the leading area). */
	public void updateFocus() {
		CalcBook book = getBook();
		if (book != null && canScrollLeft()) {
			int i = book.getFirstTabIndex() - 1;
			while (i > 0 && isHidden(book, i)) {
				i--;
			}
			book.setFirstTabIndex(Math.max(0, i));
			repaint();
		}
	}

	/** Scrolls the tabs one to the right (auto-scroll while dragging past the last tab). */
	public void updateSelection() {
		CalcBook book = getBook();
		if (book != null && canScrollRight()) {
			book.setFirstTabIndex(book.getNextSheetIndex(book.getFirstTabIndex()));
			repaint();
		}
	}

	public static boolean isSheetActiveOf(SheetTabBase bar) {
		return bar.canScrollLeft();
	}

	public static boolean isOverScrollAreaOf(SheetTabBase bar) {
		return bar.canScrollRight();
	}

	// ---- drag marker (subclasses that drag tabs report their drop target)

	public boolean isDragging() {
		return false;
	}

	public boolean isDropAllowed() {
		return false;
	}

	/** x of the drop target in the bar, or -1. */
	public int getDragTarget() {
		return -1;
	}

	public boolean isMarkerVisible() {
		return isDragging() && isDropAllowed() && getDragTarget() >= 0;
	}

	/** x of the drop marker in the book view. */
	public int getMarkerX() {
		return getX() + getDragTarget();
	}

	// ---- editing and reference mode

	/** Whether a formula is being edited, so that a click picks the sheet of a reference. */
	public boolean isEditing() {
		return editing;
	}

	public void setEditing(boolean editing) {
		this.editing = editing;
		if (!editing) {
			setReferenceMode(false);
		}
		repaint();
	}

	public void setReferenceMode(boolean referenceMode) {
		this.referenceMode = referenceMode;
		CalcBook book = getBook();
		referenceSheet = referenceMode && book != null ? book.getActiveSheetIndex() : -1;
	}

	public boolean isReferenceMode() {
		return referenceMode;
	}

	/** Whether another sheet was made active since reference mode started. */
	public boolean isSheetChanged() {
		CalcBook book = getBook();
		return referenceMode && book != null && referenceSheet >= 0 && book.getActiveSheetIndex() != referenceSheet;
	}

	// ---- popup

	public JPopupMenu getPopup() {
		return popup;
	}

	public void showPopup(JPopupMenu menu, int x, int y) {
		popup = menu;
		if (menu != null) {
			menu.show(this, x, y);
		}
	}

	public boolean isPopupFocused() {
		if (popup == null) {
			return false;
		}
		Component owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		return owner != null && SwingUtilities.isDescendingFrom(owner, popup);
	}

	// ---- events

	public void processMouseEvent(MouseEvent e) {
		super.processMouseEvent(e);
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
		if (!SwingUtilities.isLeftMouseButton(e)) {
			return;
		}
		int x = e.getX() - tabStartX;
		if (isInLeadingArea(x, e.getY())) {
			return;
		}
		int i = tabIndexAt(x, e.getY());
		if (i >= 0) {
			selectTab(i);
		}
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	/** The scroll buttons: first, previous, next, last tab. */
	public void actionPerformed(ActionEvent e) {
		CalcBook book = getBook();
		if (book == null) {
			return;
		}
		Object src = e.getSource();
		if (src == firstButton) {
			book.setFirstTabIndex(0);
		} else if (src == previousButton) {
			updateFocus();
		} else if (src == nextButton) {
			updateSelection();
		} else if (src == lastButton) {
			int last = book.getSheetCount() - 1;
			book.setFirstTabIndex(0);
			ensureTabVisible(last);
		}
		repaint();
	}

	public void propertyChange(PropertyChangeEvent e) {
		refreshTabs();
	}

	// ---- painting

	protected void paintComponent(Graphics g) {
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		CalcBook book = getBook();
		if (book == null) {
			return;
		}
		g.setFont(getFont());
		FontMetrics fm = g.getFontMetrics();
		int active = book.getActiveSheetIndex();
		int x = tabStartX;
		int h = getHeight() - 1;
		for (int i = book.getFirstTabIndex(); i < book.getSheetCount() && x < getWidth(); i++) {
			int w = tabWidth(i);
			if (w == 0) {
				continue;
			}
			Polygon p = new Polygon();
			p.addPoint(x, 0);
			p.addPoint(x + 4, h);
			p.addPoint(x + w + 4, h);
			p.addPoint(x + w + 8, 0);
			g.setColor(i == active ? Color.white : new Color(0xd0, 0xd0, 0xd0));
			g.fillPolygon(p);
			g.setColor(Color.darkGray);
			g.drawPolygon(p);
			g.setColor(Color.black);
			String name = book.getSheet(i).getName();
			g.drawString(name, x + 4 + (w - fm.stringWidth(name)) / 2, (getHeight() + fm.getAscent() - fm.getDescent()) / 2);
			x += w;
		}
	}
}
