/*
 * Stand-in for Nokia's com.nokia.mid.ui.FullCanvas, which no package registry serves. It is
 * not Nokia's code: only what the game uses, a Canvas that covers the whole screen.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * A Canvas in full-screen mode.
 */
public abstract class FullCanvas extends Canvas {
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
