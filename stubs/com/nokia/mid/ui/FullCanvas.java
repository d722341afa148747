/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui.FullCanvas), which no package registry
 * serves: a MIDP Canvas in full-screen mode, with the members the game calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
	/** The left soft key. */
	public static final int KEY_SOFTKEY1 = -6;

	/**
	 * Unlike Nokia's FullCanvas, which throws on addCommand, this one takes commands.
	 */
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
