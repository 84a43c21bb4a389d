/*
 * Drives the toolbar zoom box with real mouse and key events from java.awt.Robot and checks the
 * sheet zoom and the text the box then shows. The frame must be the active window first, as
 * assertActive waits for, so the keystrokes reach the box; values above 400% must come back
 * clamped to 400%.
 */
package com.tf.calc.dialog;

import static org.junit.Assert.*;

import com.tf.calc.Calc;
import com.tf.calcview.CalcViewRegistry;
import com.tf.calcview.control.ZoomComboBox;
import com.tf.calcview.util.ViewUtils;

import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.concurrent.Callable;

import javax.swing.JComboBox;

import org.junit.After;
import org.junit.Test;

/** The zoom box of the Standard toolbar, driven with the mouse and the keyboard. */
public class ZoomBoxTest {

	Calc calc;

	@After
	public void close() throws Exception {
		DialogsTest.onEdt(new Callable<Object>() {
			public Object call() {
				calc.dispose();
				return null;
			}
		});
		// the window's closing is told later; the tests after this one find no active window
		for (int i = 0; i < 300 && CalcViewRegistry.getActiveFrame() == calc; i++) Thread.sleep(10);
	}

	/** Clicks into the box, selects its text, types the keys and presses Enter. */
	static void type(Robot robot, final JComboBox box, String keys) throws Exception {
		// The screen point is read on the event thread: 10 pixels in from the editor's left edge
		// and half the box height down.
		Point p = DialogsTest.onEdt(new Callable<Point>() {
			public Point call() {
				Point p = box.getEditor().getEditorComponent().getLocationOnScreen();
				p.translate(10, box.getHeight() / 2);
				return p;
			}
		});
		robot.mouseMove(p.x, p.y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
		// Ctrl+A selects the old text so the typed digits replace it.
		robot.keyPress(KeyEvent.VK_CONTROL);
		robot.keyPress(KeyEvent.VK_A);
		robot.keyRelease(KeyEvent.VK_A);
		robot.keyRelease(KeyEvent.VK_CONTROL);
		for (char c : (keys + "\n").toCharArray()) {
			// Only digits and the added newline are mapped: VK_0 to VK_9 are consecutive codes, so
			// any other character gives a wrong key.
			int key = c == '\n' ? KeyEvent.VK_ENTER : KeyEvent.VK_0 + c - '0';
			robot.keyPress(key);
			robot.keyRelease(key);
		}
		robot.waitForIdle();
	}

	float zoom() throws Exception {
		return DialogsTest.onEdt(new Callable<Float>() {
			public Float call() {
				return calc.getBookView().getActiveSheet().getZoom();
			}
		});
	}

	@Test
	public void typedZoomIsTaken() throws Exception {
		calc = ViewJobsTest.newFrame();
		ViewJobsTest.assertActive(calc);
		final JComboBox box = (JComboBox) ViewUtils.findComponent(calc, ZoomComboBox.NAME);
		Robot robot = new Robot();
		// Waits 20 ms after each robot event.
		robot.setAutoDelay(20);
		type(robot, box, "200");
		assertEquals(2f, zoom(), 0.001f);
		assertEquals("200%", box.getSelectedItem());
		assertTrue(box.isEnabled());
		// 1000 lies above the limit and is taken as 4, shown as "400%".
		type(robot, box, "1000");
		assertEquals(4f, zoom(), 0.001f);
		assertEquals("400%", box.getSelectedItem());
	}
}
