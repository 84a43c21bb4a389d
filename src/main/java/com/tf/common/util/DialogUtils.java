package com.tf.common.util;

import com.tf.common.awt.ImageLoader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URLDecoder;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Helpers for dialogs and windows: placing them on the screen, key listeners, images and icons
 * loaded through the class loader, display names of paths and the about box.
 */
public final class DialogUtils {

	/** The colour of separator lines in dark or high-contrast views. */
	public static final Color LINE_COLOR = new Color(128, 128, 128);
	/** The colour of thin borders around edit fields. */
	public static final Color BORDER_COLOR = new Color(127, 157, 185);

	private static final int DISPLAY_NAME_LENGTH = 48;

	private DialogUtils() {
	}

	// ---- screen and placement ----------------------------------------------------------------

	/** Returns the usable area of the default screen (without task bars); 1024x768 when headless. */
	public static Rectangle getScreenBounds() {
		if (GraphicsEnvironment.isHeadless()) {
			return new Rectangle(0, 0, 1024, 768);
		}
		GraphicsConfiguration gc = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
				.getDefaultConfiguration();
		return usableBounds(gc);
	}

	/** Moves the window so that it lies on the screen, shrinking it if it is larger. */
	public static void adjustLocation(Window window) {
		if (window == null) {
			return;
		}
		Rectangle screen = window.getGraphicsConfiguration() != null && !GraphicsEnvironment.isHeadless()
				? usableBounds(window.getGraphicsConfiguration()) : getScreenBounds();
		Rectangle r = window.getBounds();
		int w = Math.min(r.width, screen.width);
		int h = Math.min(r.height, screen.height);
		int x = Math.max(screen.x, Math.min(r.x, screen.x + screen.width - w));
		int y = Math.max(screen.y, Math.min(r.y, screen.y + screen.height - h));
		if (x != r.x || y != r.y || w != r.width || h != r.height) {
			window.setBounds(x, y, w, h);
		}
	}

	/** Sizes the dialog if it has no size yet and centres it over its owner, on the screen. */
	public static void initDialog(Window dialog) {
		if (dialog == null) {
			return;
		}
		if (dialog.getWidth() <= 0 || dialog.getHeight() <= 0) {
			dialog.pack();
		}
		dialog.setLocationRelativeTo(dialog.getOwner());
		adjustLocation(dialog);
	}

	/** Same as {@link #initDialog(Window)}. */
	public static void prepareDialog(Window dialog) {
		initDialog(dialog);
	}

	/** Adds the key listener to the component and to every component inside it. */
	public static void registerKeyListener(Component component, KeyListener listener) {
		if (component == null || listener == null) {
			return;
		}
		if (!Arrays.asList(component.getKeyListeners()).contains(listener)) {
			component.addKeyListener(listener);
		}
		if (component instanceof Container) {
			Component[] children = ((Container) component).getComponents();
			for (int i = 0; i < children.length; i++) {
				registerKeyListener(children[i], listener);
			}
		}
	}

	/** Same as {@link #registerKeyListener(Component, KeyListener)}. */
	public static void installKeyListener(Component component, KeyListener listener) {
		registerKeyListener(component, listener);
	}

	// ---- images -------------------------------------------------------------------------------

	/** Loads an image through the class loader of the given class; never null. */
	public static Image loadImage(Class<?> owner, String path) {
		return ImageLoader.loadImage(path, owner);
	}

	/** Loads an icon through the class loader of the owner object's class; never null. */
	public static ImageIcon loadIcon(Object owner, String path) {
		return new ImageIcon(ImageLoader.loadImage(path, ownerClass(owner)));
	}

	/** Same as {@link #loadIcon(Object, String)}. */
	public static ImageIcon getImageIcon(Object owner, String path) {
		return loadIcon(owner, path);
	}

	private static Class<?> ownerClass(Object owner) {
		if (owner == null) {
			return DialogUtils.class;
		}
		return owner instanceof Class ? (Class<?>) owner : owner.getClass();
	}

	// ---- paths --------------------------------------------------------------------------------

	/** Tells whether the text is null or blank. */
	public static boolean isEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}

	/** Tells whether the path is null, blank or only separators. */
	public static boolean isEmptyPath(String path) {
		if (isEmpty(path)) {
			return true;
		}
		String p = path.trim();
		for (int i = 0; i < p.length(); i++) {
			char c = p.charAt(i);
			if (c != '/' && c != '\\') {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the path as it is shown to the user: a file: URL or URL-encoded path is turned into a
	 * plain path. Null gives "".
	 */
	public static String toDisplayName(String path) {
		if (path == null) {
			return "";
		}
		String p = path;
		if (p.regionMatches(true, 0, "file:", 0, 5)) {
			try {
				p = new File(new java.net.URI(p)).getPath();
			} catch (Exception e) {
				p = p.substring(5);
			}
		} else if (StringUtils.isUrlEncoded(p)) {
			try {
				p = URLDecoder.decode(p, "UTF-8");
			} catch (Exception e) {
				// keep it encoded
			}
		}
		return p;
	}

	/**
	 * Returns a short form of the path for menus: paths longer than 48 characters keep their
	 * first folder and as many trailing parts as fit, with "..." between.
	 */
	public static String getDisplayName(String path) {
		String p = toDisplayName(path);
		if (p.length() <= DISPLAY_NAME_LENGTH) {
			return p;
		}
		char sep = p.indexOf('\\') >= 0 && p.indexOf('/') < 0 ? '\\' : '/';
		int first = p.indexOf(sep, p.charAt(0) == sep ? 1 : 0);
		if (first < 0) {
			return p;
		}
		String head = p.substring(0, first + 1) + "...";
		int cut = p.lastIndexOf(sep);
		String tail = p.substring(cut);
		while (cut > first) {
			int prev = p.lastIndexOf(sep, cut - 1);
			if (prev <= first || head.length() + p.length() - prev > DISPLAY_NAME_LENGTH) {
				break;
			}
			cut = prev;
			tail = p.substring(cut);
		}
		return head + tail;
	}

	// ---- about box ----------------------------------------------------------------------------

	/**
	 * Shows a modal about box: the image with the application name, version and Java version drawn
	 * on it in the given colour. A click or a key closes it.
	 */
	public static void showAboutDialog(Component parent, final Image image, final Color textColor, final String appName) {
		Window owner = parent == null ? null
				: (parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent));
		final JDialog dialog;
		if (owner instanceof Frame) {
			dialog = new JDialog((Frame) owner, appName, true);
		} else if (owner instanceof Dialog) {
			dialog = new JDialog((Dialog) owner, appName, true);
		} else {
			dialog = new JDialog((Frame) null, appName, true);
		}
		final String version = versionText();
		JComponent content = new JPanel() {
			private static final long serialVersionUID = 1L;

			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
				Graphics2D g2 = (Graphics2D) g;
				g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				g2.setColor(textColor == null ? Color.BLACK : textColor);
				g2.setFont(getFont().deriveFont(Font.BOLD, 16f));
				int y = getHeight() - 48;
				g2.drawString(appName == null ? "" : appName, 16, y);
				g2.setFont(getFont().deriveFont(Font.PLAIN, 11f));
				g2.drawString(version, 16, y + 18);
				g2.drawString("Java " + System.getProperty("java.version"), 16, y + 32);
			}
		};
		int w = Math.max(image.getWidth(null), 360);
		int h = Math.max(image.getHeight(null), 220);
		content.setPreferredSize(new java.awt.Dimension(w, h));
		content.setBackground(Color.WHITE);
		dialog.getContentPane().setLayout(new BorderLayout());
		dialog.getContentPane().add(content, BorderLayout.CENTER);
		dialog.setResizable(false);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		content.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				dialog.dispose();
			}
		});
		dialog.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				dialog.dispose();
			}
		});
		dialog.pack();
		dialog.setLocationRelativeTo(owner);
		adjustLocation(dialog);
		dialog.setVisible(true);
	}

	private static String versionText() {
		Package p = DialogUtils.class.getPackage();
		String v = p == null ? null : p.getImplementationVersion();
		return v == null ? "" : "Version " + v;
	}

	private static Rectangle usableBounds(GraphicsConfiguration gc) {
		Rectangle b = gc.getBounds();
		Insets in = Toolkit.getDefaultToolkit().getScreenInsets(gc);
		return new Rectangle(b.x + in.left, b.y + in.top, b.width - in.left - in.right, b.height - in.top - in.bottom);
	}
}
