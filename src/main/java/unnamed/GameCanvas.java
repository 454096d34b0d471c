/*
 * A fixed 240x320 full-screen canvas that passes MIDP painting and input to the GameCore singleton
 * and keeps the view offset that actors add when drawing. Each repaint advances the game one tick
 * and then paints through a CanvasGraphics wrapper. Keys pass through a KeyQueue, while pointer
 * events are packed into one int. The canvas also listens for commands on one Form at a time and
 * lets that form's ScreenListener accept OK input before the display returns here.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

import main.GameMIDlet;

public final class GameCanvas extends Canvas implements CommandListener {
	public final GameMIDlet getMidlet() {
		return midlet;
	}
	
	public final boolean isPaused() {
		return paused;
	}
	
	public final void setPaused(boolean paused) {
		this.paused = paused;
	}
	
	public GameCanvas(GameMIDlet m) {
		keys = new KeyQueue();
		setFullScreenMode(true);
		midlet = m;
		buffer = new CanvasGraphics(240, 320);
		game = GameCore.getInstance();
		// The canvas is set on the core before initialize runs.
		game.setCanvas(this);
		game.initialize();
	}
	
	public final void paint(Graphics g) {
		buffer.setGraphics(g);
		buffer.setColor(TextRenderer.backgroundColor);
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		// Game logic advances once per repaint, so the update rate follows how often the canvas is
		// repainted.
		game.tick();
		game.paint(buffer);
	}
	
	public final void reset() {
		viewX = 0;
		viewY = 0;
		selectedActor = null;
		paused = false;
		overlay = null;
	}
	
	public final int getViewX() {
		return viewX;
	}
	
	public final int getViewY() {
		return viewY;
	}
	
	public final void keyPressed(int keyCode) {
		keys.keyPressed(keyCode);
		game.handleInput(keys.poll(), keys.getLastType());
	}
	
	public final void keyReleased(int keyCode) {
		keys.keyReleased(keyCode);
		game.handleInput(keys.poll(), keys.getLastType());
	}
	
	// pointer position is packed as x in the high and y in the low 16 bits
	protected final void pointerPressed(int x, int y) {
		// For example, x=10, y=20 gives 0x000A0014; types 2, 3 and 4 mark press, release and drag.
		game.handleInput(((x << 16) & 0xffff0000) |
				(y & 0x0000ffff), 2);
	}
	
	protected final void pointerReleased(int x, int y) {
		game.handleInput(((x << 16) & 0xffff0000) |
				(y & 0x0000ffff), 3);
	}
	
	protected final void pointerDragged(int x, int y) {
		game.handleInput(((x << 16) & 0xffff0000) |
				(y & 0x0000ffff), 4);
	}
	
	/**
	 * While a Form dialog is open, hiding the canvas does not send the game back to the start
	 * screen.
	 */
	public final void hideNotify() {
		if (dialog != null) {
			return;
		}
		game.showStartScreen();
	}
	
	public final void showNotify() {
		if (dialog != null) {
			return;
		}
	}
	
	public final void setViewOffset(int x, int y) {
		viewX = x;
		viewY = y;
	}
	
	public final void setDialog(ScreenListener sender, Form form) {
		dialogOwner = sender;
		dialog = form;
	}
	
	public final void commandAction(Command c, Displayable d) {
		if (d == dialog) {
			// When the owner rejects OK input, the form and its owner stay set, so the user can
			// correct the entry.
			if (c.getCommandType() == Command.OK &&
					!dialogOwner.attach(dialog)) {
				return;
			}
			dialogOwner.show(dialog, c.getCommandType());
			midlet.setCurrent(this);
			dialog = null;
			dialogOwner = null;
		}
	}
	
	private GameMIDlet midlet;
	private CanvasGraphics buffer;
	private int viewX = 0;
	private int viewY = 0;
	private GameCore game;
	private KeyQueue keys;
	private Actor selectedActor;
	private Placeholder overlay;
	private boolean paused = false;
	private Form dialog = null;
	private ScreenListener dialogOwner;
}
