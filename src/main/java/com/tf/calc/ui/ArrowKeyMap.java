package com.tf.calc.ui;

import javax.swing.InputMap;
import javax.swing.KeyStroke;

/**
 * {@link javax.swing.text.JTextComponent text component}에서 네비게이션이 필요한 키를
 * 네비게이션 {@link javax.swing.Action action}과 매치시킬 {@link javax.swing.InputMap}을 제공합니다.
 */
public class ArrowKeyMap extends InputMap {

	/**
	 * Each pair holds a KeyStroke.getKeyStroke string and the action name it maps to. Adding a row
	 * adds a binding.
	 */
	private static String[][] keyActionPairs = {
	    // keystroke, action name
		{ "UP", "UpAction" },
		{ "DOWN", "DownAction"  },
		{ "LEFT" , "LeftAction" },
		{ "RIGHT", "RightAction" },
		{ "DELETE" , "DeleteAction" }
	};

	private static ArrowKeyMap sharedInstance = null;
	
	/**
	 * Built on the first request; after that the same map is returned to every caller.
	 */
	public static InputMap getSharedInstance() {
		if ( sharedInstance == null ) {
			sharedInstance = new ArrowKeyMap();
		}
		return sharedInstance;
	}

	/**
	 * 각 키 스트로크를 액션 이름과 매핑합니다.
	 */
	private ArrowKeyMap() {
		for (int i = 0; i < keyActionPairs.length; i++) {
			put(KeyStroke.getKeyStroke(keyActionPairs[i][0]), keyActionPairs[i][1]);
		}
	}
}
