/*
 * Loads autocorrect settings and hands installation to the Installer. initAutoCorrect reads the
 * window's user settings into the AutoCorrectManager instance, then always queues
 * FocusBookViewTask3 on the event thread so the book view gets focus.
 */
package com.tf.calc.dlgs;

import com.tf.calc.CalcWindow;
import com.tf.calcview.util.ViewUtils;
import com.tf.common.debug.DebugFlags;
import com.tf.xcom.autocorrect.AutoCorrectManager;
import com.tf.xcom.install.InstallTask;
import com.tf.xcom.install.Installer;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class AutoCorrectInitializer implements InstallTask {
	private CalcWindow calcFrame;

	public AutoCorrectInitializer(CalcWindow calcFrame) {
		this.calcFrame = calcFrame;
	}

	public final void installProduct() {
		// A window that is not a JFrame is passed as a null parent.
		Installer.install(this, (calcFrame instanceof JFrame ? (JFrame) calcFrame : null));
	}

	public final void initAutoCorrect() {
		try {
			AutoCorrectManager.getInstance().load(ViewUtils.getUserSettings(calcFrame));
		} catch (Throwable e) {
			// Any failure, even an Error, is swallowed and printed only when debugging.
			if (DebugFlags.DEBUG) {
				e.printStackTrace();
			}
		} finally {
			SwingUtilities.invokeLater(new FocusBookViewTask3(this));
		}
	}

	static CalcWindow getFrame(AutoCorrectInitializer initializer) {
		return initializer.calcFrame;
	}
	
}
